/*
 * Picks the screen controller for the device: a TabletScreenController when Utils.isTablet reports
 * a tablet for the activity, otherwise a PhoneScreenController.
 */
package com.valbetia.MDEpilepsy.view.controllers;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.Utils.Utils;

public class ScreenControllerFactory {

  public static ScreenController getScreenController(ApplicationCore applicationCore) {
    if (Utils.isTablet(applicationCore.getActivity())) {
      return new TabletScreenController(applicationCore);
    } else {
      return new PhoneScreenController(applicationCore);
    }
  }

}
