package com.elnofen.idc;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher_background = 2130771968;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2130837504;
        public static final int ic_launcher_foreground = 2130837505;
        public static final int ic_launcher_round = 2130837506;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2130903040;
        public static final int default_web_client_id = 2130903041;
        public static final int firebase_database_url = 2130903042;
        public static final int gcm_defaultSenderId = 2130903043;
        public static final int google_api_key = 2130903044;
        public static final int google_app_id = 2130903045;
        public static final int google_crash_reporting_api_key = 2130903046;
        public static final int google_storage_bucket = 2130903047;
        public static final int project_id = 2130903048;
    }

    public static final class style {
        private style() {
        }

        public static final int GdxTheme = 2130968576;
    }
}
