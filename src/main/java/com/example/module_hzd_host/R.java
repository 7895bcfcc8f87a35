package com.example.module_hzd_host;

public final class R {

    public static final class layout {
        public static int fragment_read_fool = 2131427416;

        private layout() {
        }
    }

    public static final class id {
        public static int bannerContainer = 2131230859;
        public static int flowTag = 2131231056;
        public static int flowTag2 = 2131231057;
        public static int flowTag3 = 2131231058;
        public static int flowTag4 = 2131231059;
        public static int ivBanner = 2131231128;
        public static int ivTab1 = 2131231137;
        public static int ivTab10 = 2131231138;
        public static int ivTab2 = 2131231139;
        public static int ivTab3 = 2131231140;
        public static int ivTab4 = 2131231141;
        public static int ivTab5 = 2131231142;
        public static int ivTab6 = 2131231143;
        public static int ivTab7 = 2131231144;
        public static int ivTab8 = 2131231145;
        public static int ivTab9 = 2131231146;

        private id() {
        }
    }

    public static final class mipmap {
        public static int a_gongjv_ban_1 = 2131623937;
        public static int a_gongjv_ban_10 = 2131623938;
        public static int a_gongjv_ban_11 = 2131623939;
        public static int a_gongjv_ban_12 = 2131623940;
        public static int a_gongjv_ban_2 = 2131623941;
        public static int a_gongjv_ban_3 = 2131623942;
        public static int a_gongjv_ban_4 = 2131623943;
        public static int a_gongjv_ban_5 = 2131623944;
        public static int a_gongjv_ban_6 = 2131623945;
        public static int a_gongjv_ban_7 = 2131623946;
        public static int a_gongjv_ban_8 = 2131623947;
        public static int a_gongjv_ban_9 = 2131623948;

        private mipmap() {
        }
    }

    private R() {
    }
}
