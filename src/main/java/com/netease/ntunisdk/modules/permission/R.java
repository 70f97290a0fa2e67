package com.netease.ntunisdk.modules.permission;

public final class R {
    private R() {
    }

    public static final class string {
        public final static int netease_permissionkit_sdk__cancel = 2131625197;
        public final static int netease_permissionkit_sdk__continue = 2131625198;
        public final static int netease_permissionkit_sdk__goto_settings = 2131625199;
        public final static int netease_permissionkit_sdk__goto_settings_tip = 2131625200;
        public final static int netease_permissionkit_sdk__refuse_tip = 2131625201;

        private string() {
        }
    }
    public static final class layout {
        public final static int netease_permissionkit_sdk__dialog_ui = 2131493471;
        public final static int netease_permissionkit_sdk__toast_layout = 2131493472;

        private layout() {
        }
    }
    public static final class id {
        public final static int dialog_ui_btn_2 = 2131298086;
        public final static int netease_permissionkit_sdk__content = 2131298087;
        public final static int netease_permissionkit_sdk__dialog_ui_btn_negative = 2131298088;
        public final static int netease_permissionkit_sdk__dialog_ui_btn_positive = 2131298089;
        public final static int netease_permissionkit_sdk__dialog_ui_button_bg = 2131298090;
        public final static int netease_permissionkit_sdk__dialog_ui_button_rl = 2131298091;
        public final static int netease_permissionkit_sdk__dialog_ui_cb = 2131298092;
        public final static int netease_permissionkit_sdk__dialog_ui_cb_tv = 2131298093;
        public final static int netease_permissionkit_sdk__dialog_ui_rl = 2131298094;
        public final static int netease_permissionkit_sdk__dialog_ui_rootview = 2131298095;
        public final static int netease_permissionkit_sdk__divide_line = 2131298096;
        public final static int netease_permissionkit_sdk__toast_content = 2131298097;
        public final static int permission_02_selector = 2131298098;
        public final static int permission_btn_01_pressed = 2131298099;
        public final static int permission_btn_02_normal = 2131298100;
        public final static int permission_btn_02_pressed = 2131298101;

        private id() {
        }
    }
    public static final class drawable {
        public final static int netease_permissionkit_sdk__dialog_ui_left_btn = 2131231663;
        public final static int netease_permissionkit_sdk__dialog_ui_right_btn = 2131231664;
        public final static int netease_permissionkit_sdk__permission_btn_01_normal = 2131231665;
        public final static int netease_permissionkit_sdk__permission_btn_01_pressed = 2131231666;
        public final static int netease_permissionkit_sdk__permission_btn_02_normal = 2131231667;
        public final static int netease_permissionkit_sdk__permission_btn_02_pressed = 2131231668;
        public final static int netease_permissionkit_sdk__permission_line = 2131231669;
        public final static int netease_permissionkit_sdk__permission_popup_bg = 2131231671;
        public final static int netease_permissionkit_sdk__toast_background = 2131231670;

        private drawable() {
        }
    }

    public static final class dimen {
        public final static int netease_permissionkit_sdk__height_15 = 2131166306;
        public final static int netease_permissionkit_sdk__height_35 = 2131166307;
        public final static int netease_permissionkit_sdk__margin_15 = 2131166308;
        public final static int netease_permissionkit_sdk__margin_20 = 2131166309;
        public final static int netease_permissionkit_sdk__margin_minus_2 = 2131166310;
        public final static int netease_permissionkit_sdk__margin_minus_7 = 2131166311;
        public final static int netease_permissionkit_sdk__padding_5 = 2131166312;
        public final static int netease_permissionkit_sdk__text_12 = 2131166313;
        public final static int netease_permissionkit_sdk__text_15 = 2131166314;
        public final static int netease_permissionkit_sdk__width_1 = 2131166315;
        public final static int netease_permissionkit_sdk__width_280 = 2131166316;

        private dimen() {
        }
    }

    public static final class color {
        public final static int netease_permissionkit_sdk__pe_1 = 2131100257;
        public final static int netease_permissionkit_sdk__pe_2 = 2131100258;
        public final static int netease_permissionkit_sdk__pe_3 = 2131100259;
        public final static int netease_permissionkit_sdk__pe_5 = 2131100260;

        private color() {
        }
    }



}
