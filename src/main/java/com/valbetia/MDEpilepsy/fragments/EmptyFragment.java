/*
 * Implements the dependent-fragment contract with empty methods, so updating, refreshing or hiding
 * this fragment has no effect.
 */
package com.valbetia.MDEpilepsy.fragments;

import android.support.v4.app.Fragment;

import java.util.Map;

public class EmptyFragment extends Fragment implements DependentFragment {

    @Override
    public void updateContent(Map<String, Object> params) {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void hideContent() {
	
    }

}
