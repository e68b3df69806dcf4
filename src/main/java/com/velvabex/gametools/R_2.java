/*
 * Holds integer Android resource identifiers, grouped by kind in nested holder classes: view ids,
 * one string, drawables, dialog layouts and one dialog style. Nothing here runs logic. Callers
 * read a field and hand it to Android calls such as setContentView or findViewById. The id,
 * layout, string and style names match the ones the real-name dialog code looks up through R.
 */
package com.velvabex.gametools;

public final class R_2 {
    /**
     * View ids that are resolved with findViewById after a dialog layout is set. The real-name
     * dialog reads the views named tip, btn_summit, name_input and idcard_input.
     */
    public static final class id {

        /**
         * Fields are public static but not final, so they are not compile-time constants. They
         * cannot be used as switch case labels, and any code can reassign them.
         */
        public static int agree = 0x7f08003b;
        public static int btn_back_main_methods = 0x7f080042;
        public static int btn_bottom_phone_code = 0x7f080043;
        public static int btn_bottom_phone_number = 0x7f080044;
        public static int btn_bottom_scan_qrcode = 0x7f080045;
        public static int btn_bottom_wechat = 0x7f080046;
        public static int btn_close = 0x7f080047;
        public static int btn_enter_game = 0x7f080048;
        public static int btn_get_code = 0x7f080049;
        public static int btn_phone_number = 0x7f08004a;
        /**
         * Keep the spelling btn_summit, because the real-name dialog attaches its submit click
         * handler to the view with this name.
         */
        public static int btn_summit = 0x7f08004b;
        public static int btn_wechat = 0x7f08004c;
        public static int button_alipay = 0x7f08004e;
        public static int button_close = 0x7f08004f;
        public static int button_wechat_pay = 0x7f080050;
        public static int content = 0x7f080056;
        public static int description = 0x7f08005c;
        public static int disagree = 0x7f08005f;
        public static int idcard_input = 0x7f08006b;
        public static int login_bottom_text = 0x7f080074;
        public static int login_checkbox = 0x7f080075;
        public static int main_method = 0x7f080076;
        public static int name_input = 0x7f08007a;
        public static int phone_code = 0x7f080084;
        /**
         * The name is spelled phone_code_inpput, and a lookup under any other spelling finds no
         * field.
         */
        public static int phone_code_inpput = 0x7f080085;
        public static int phone_number_input = 0x7f080086;
        public static int price = 0x7f080087;
        public static int tip = 0x7f0800bc;
        public static int title = 0x7f0800bd;

        /**
         * Private constructors here and in each sibling holder prevent instances, so the classes
         * only group static fields.
         */
        private id() {}
    }

    public static final class string {
        /**
         * The text of this string becomes the body of the agreement modal shown to players under
         * 18 after real-name auth succeeds.
         */
        public static int young_agreement = 0x7f0d0024;

        private string() {}
    }

    public static final class drawable {
        public static int banner = 0x7f07004f;
        public static int btn_back = 0x7f070050;
        public static int btn_enter_game = 0x7f070055;
        public static int btn_phone_code = 0x7f070056;
        public static int btn_phone_number = 0x7f070057;
        public static int btn_scan_login = 0x7f07005c;
        public static int btn_wechat_login = 0x7f07005d;
        public static int ic_alipay = 0x7f07005e;
        public static int ic_gap_line = 0x7f07005f;
        public static int ic_login_phone_code = 0x7f070060;
        public static int ic_login_phone_number = 0x7f070061;
        public static int ic_login_scan = 0x7f070062;
        public static int ic_login_wechat = 0x7f070063;
        public static int ic_popup_close = 0x7f070064;
        public static int ic_scan = 0x7f070065;
        public static int ic_wechat = 0x7f070066;
        public static int ic_wechat_pay = 0x7f070067;
        public static int line_button = 0x7f070068;
        public static int line_v = 0x7f070069;
        public static int pay_round_background = 0x7f070076;
        public static int round_background = 0x7f070081;
        public static int round_button = 0x7f070082;
        public static int spacer_middle = 0x7f070083;
        public static int stroke_button = 0x7f070084;

        private drawable() {}
    }

    public static final class layout {
        /**
         * The real-name input dialog sets this layout as its content.
         */
        public static int dialog_anti_addiction = 0x7f0b001d;
        public static int dialog_cadpa = 0x7f0b001e;
        public static int dialog_loading = 0x7f0b001f;
        public static int dialog_login_method_list = 0x7f0b0020;
        public static int dialog_paymethod = 0x7f0b0021;
        public static int dialog_privacy = 0x7f0b0022;
        public static int dialog_show_modal = 0x7f0b0023;

        private layout() {}
    }

    public static final class style {
        /**
         * The real-name dialog passes this style to the Dialog constructor when it builds the
         * dialog.
         */
        public static int custom_dialog = 0x7f0e0162;

        private style() {}
    }

    private R_2() {
        // No instances.
    }
}
