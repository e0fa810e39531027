/*
 * Callback fired from UpdatedFragment whenever a fragment creates its view.
 */
package com.valbetia.MDEpilepsy.fragments;

public interface ShowFragmentListener {
    void onShowFragment();
}
