package com.valbetia.MDEpilepsy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
