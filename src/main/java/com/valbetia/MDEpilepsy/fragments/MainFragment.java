/*
 * Contract for top-level screens: title, action types, tab panel id, refresh, and whether a menu
 * is shown.
 */
package com.valbetia.MDEpilepsy.fragments;

public interface MainFragment {

    public String getTitle();

    public int getNavigationActionType();

    public int getAdditionalActionType();

    public int getTabPanelId();

    public void updateView();

    public boolean isNeedShowMenu();
}
