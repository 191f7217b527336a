package net.vh2017;

public final class R {
    private R() {
    }
    public static final class string {
        private string() {
        }
        public static int app_name = 2131558428;
        public static int facebook_app_id = 2131558470;
        public static int facebook_client_token = 2131558471;
        public static int fb_login_protocol_scheme = 2131558472;
    }
    public static final class style {
        private style() {
        }
        public static int GdxTheme = 2131624101;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int banner = 2131165270;
        public static int close = 2131165279;
        public static int icon = 2131165325;
    }
}
