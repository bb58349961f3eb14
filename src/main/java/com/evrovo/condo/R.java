package com.evrovo.condo;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034206;
        public static int purple_200 = 2131034840;
        public static int purple_500 = 2131034841;
        public static int purple_700 = 2131034842;
        public static int teal_200 = 2131034855;
        public static int teal_700 = 2131034856;
        public static int white = 2131034859;

        private color() {
        }
    }

    public static final class drawable {
        public static int button_background = 2131165313;
        public static int ic_launcher_background = 2131165323;
        public static int ic_launcher_foreground = 2131165324;
        public static int logo_condo = 2131165333;

        private drawable() {
        }
    }

    public static final class id {
        public static int barcode_scanner = 2131230807;
        public static int bottom_bar = 2131230815;
        public static int btn_cancel = 2131230820;
        public static int errorContainer = 2131230901;
        public static int loadingProgress = 2131230962;
        public static int loadingText = 2131230963;
        public static int logoImage = 2131230964;
        public static int reloadButton = 2131231069;
        public static int splashContainer = 2131231131;
        public static int txt_info = 2131231199;
        public static int urlText = 2131231204;
        public static int webview = 2131231215;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_qr_scanner = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131951616;

        private xml() {
        }
    }
}
