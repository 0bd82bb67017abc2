package com.evbemex.zkq;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
