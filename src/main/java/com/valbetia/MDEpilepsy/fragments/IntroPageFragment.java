/*
 * Support-library fragment holding one intro screen view reference and no methods of its own.
 */
package com.valbetia.MDEpilepsy.fragments;

import android.support.v4.app.Fragment;

import com.valbetia.MDEpilepsy.view.listeners.IntroScreenView;

public class IntroPageFragment extends Fragment {

    private IntroScreenView introScreenView;


}
