package com.fenvador.app;

public final class R {
    private R() {}

    public static final class string {
        /** App name. */
        public static int app_name      = 2131230721;
        /** Monitor screen title. */
        public static int monitor_title = 2131230792;

        private string() {}
    }
}
