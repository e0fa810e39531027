/*
 * Stand-in for the outside analytics library com.google.android.gms.analytics, used because that
 * library is not served by the package registries. The builders only make the parameter maps that
 * the stand-in Tracker keeps in memory; nothing goes over the network.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Key of the hit type in a built map.
     */
    public static final String HIT_TYPE = "hitType";

    private HitBuilders() {
    }

    /**
     * Builds a screen-view hit; Tracker.send adds the screen name.
     */
    public static class AppViewBuilder {

        public AppViewBuilder() {
        }

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put(HIT_TYPE, "appview");
            return params;
        }
    }
}
