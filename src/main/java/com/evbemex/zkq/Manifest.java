/*
 * Declares the app's custom message permission name as a constant.
 */
package com.evbemex.zkq;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE ="com.evbemex.zkq.permission.JPUSH_MESSAGE";
    }
}
