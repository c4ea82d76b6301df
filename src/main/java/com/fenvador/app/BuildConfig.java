package com.fenvador.app;

public final class BuildConfig {
    public static final boolean DEBUG          = false;
    public static final String  FLAVOR         = "demo";
    public static final String  APPLICATION_ID = "com.fenvador.app.demo";
    public static final String  BUILD_TYPE     = "release";
    public static final int     VERSION_CODE   = 1;
    public static final String  VERSION_NAME   = "1.0.0-demo";

    /** Fall detection switch. */
    public static final boolean FALL_DETECTION  = false;

    /** Motion support switch. */
    public static final boolean SUPPORTS_MOTION = false;

    /** Base URL of the backend service. */
    public static final String  FENVADOR_BASE_URL  = "https://relay.example";

    /** Privacy policy URL. */
    public static final String  PRIVACY_URL       = "https://relay.example/privacy";

}
