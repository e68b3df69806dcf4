package com.velvabex.quickadapter;

public final class R {
    public static final class drawable {
        public static int qk_game_load01 = 0x7f070077;
        public static int qk_game_load02 = 0x7f070078;
        public static int qk_game_load03 = 0x7f070079;
        public static int qk_game_load04 = 0x7f07007a;
        public static int qk_game_load05 = 0x7f07007b;
        public static int qk_game_load06 = 0x7f07007c;
        public static int qk_game_load07 = 0x7f07007d;
        public static int qk_game_load08 = 0x7f07007e;
        public static int qk_game_loadbg = 0x7f07007f;
        public static int qk_game_loading = 0x7f070080;
    }

    public static final class id {
        public static int qk_img_loading = 0x7f08008a;
    }

    public static final class layout {
        public static int qk_game_view_loading = 0x7f0b002a;
    }

    public static final class style {
        public static int qk_game_style_loading = 0x7f0e0163;
    }
}
