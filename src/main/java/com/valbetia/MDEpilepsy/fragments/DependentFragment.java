/*
 * Contract for fragments whose content can be updated from a parameter map, refreshed, or hidden.
 */
package com.valbetia.MDEpilepsy.fragments;

import java.util.Map;

public interface DependentFragment {

    public void updateContent(Map<String, Object> params);

    public void updateView();

    public void hideContent();

}
