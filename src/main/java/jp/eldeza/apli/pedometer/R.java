package jp.eldeza.apli.pedometer;

public final class R {
    private R() {
    }

    public final static class color {
        private color() {
        }

        public static int black = 2131034145;
        public static int white = 2131034881;
    }

    public final static class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 2131165323;
        public static int ic_launcher_foreground = 2131165324;
    }

    public final static class id {
        private id() {
        }

        public static int webview = 2131231205;
    }

    public final static class layout {
        private layout() {
        }

        public static int activity_main = 2131427356;
        public static int content_main = 2131427357;
        public static int main = 2131427379;
    }

    public final static class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
        public static int icon = 2131558403;
    }

    public final static class string {
        private string() {
        }

        public static int app_name = 2131689500;
    }

    public final static class style {
        private style() {
        }

        public static int Base_Theme_Pedometer = 2131755128;
        public static int Theme_Pedometer = 2131755634;
    }

    public final static class xml {
        private xml() {
        }

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
}
