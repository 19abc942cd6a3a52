package com.example.msdklibrary;

public final class R {
    public static final class drawable {
        public static final int com_tencent_tmassistant_sdk_button_bg = 2130837511;
        public static final int com_tencent_tmassistant_sdk_button_blue = 2130837512;
        public static final int com_tencent_tmassistant_sdk_button_gray = 2130837513;
        public static final int com_tencent_tmassistant_sdk_button_green = 2130837514;
        public static final int com_tencent_tmassistant_sdk_negtive_btn = 2130837505;
        public static final int com_tencent_tmassistant_sdk_negtive_btn_pressed = 2130837506;
        public static final int com_tencent_tmassistant_sdk_popup_bg = 2130837515;
        public static final int com_tencent_tmassistant_sdk_positive_btn = 2130837507;
        public static final int com_tencent_tmassistant_sdk_positive_btn_pressed = 2130837508;
        public static final int com_tencent_tmassistant_sdk_pregress_button = 2130837509;
        public static final int transparent = 2130837510;
    }

    public static final class color {
        public static final int black = 2131034113;
        public static final int notice_bg_color = 2131034117;
        public static final int notice_btn_bg_color = 2131034121;
        public static final int notice_btn_text_color = 2131034122;
        public static final int notice_content_text_color = 2131034119;
        public static final int notice_line_color = 2131034120;
        public static final int notice_main_bg_color = 2131034115;
        public static final int notice_main_title_text_color = 2131034116;
        public static final int notice_theme_page_bkg_normal = 2131034123;
        public static final int notice_title_text_color = 2131034118;
        public static final int notice_web_failed = 2131034125;
        public static final int notice_web_loading = 2131034124;
        public static final int transparent = 2131034112;
        public static final int white = 2131034114;
    }

    public static final class dimen {
        public static final int confirm_textsize = 2131099656;
        public static final int dialog_content_margin = 2131099667;
        public static final int folder_chooser_title_height = 2131099664;
        public static final int folder_chooser_title_image_margin_left = 2131099665;
        public static final int folder_chooser_title_image_margin_right = 2131099666;
        public static final int image_height_h = 2131099657;
        public static final int image_height_v = 2131099659;
        public static final int image_width_h = 2131099658;
        public static final int image_width_v = 2131099660;
        public static final int notice_content = 2131099653;
        public static final int notice_title = 2131099655;
        public static final int notice_width = 2131099652;
        public static final int roll_dialog_height = 2131099661;
        public static final int roll_height = 2131099663;
        public static final int roll_textsize = 2131099662;
        public static final int search_engine_dialog_item_height = 2131099670;
        public static final int share_dialog_icon_height = 2131099669;
        public static final int share_dialog_icon_width = 2131099668;
        public static final int share_to_item_margin = 2131099671;
        public static final int title = 2131099654;
        public static final int white_list_body_size = 2131099649;
        public static final int white_list_button_corner_radius = 2131099651;
        public static final int white_list_button_text_size = 2131099650;
        public static final int white_list_title_size = 2131099648;
    }

    public static final class id {
        public static final int ButtonLayout = 2131230726;
        public static final int LinearLayout1 = 2131230720;
        public static final int content = 2131230723;
        public static final int dlg_body_tv = 2131230725;
        public static final int dlg_title_tv = 2131230721;
        public static final int download_pb = 2131230730;
        public static final int line = 2131230722;
        public static final int negtive_btn = 2131230727;
        public static final int positive_btn = 2131230729;
        public static final int positive_btn_frame_layout = 2131230728;
        public static final int progress_txt_tv = 2131230731;
        public static final int scrollView1 = 2131230724;
    }

    public static final class layout {
        public static final int com_tencent_tmassistant_sdk_white_list_dlg = 2130968576;
    }

    public static final class string {
        public static final int notice_action_settings = 2130903043;
        public static final int notice_btn_confirm = 2130903044;
        public static final int notice_btn_more = 2130903045;
        public static final int notice_roll_notice = 2130903042;
        public static final int notice_system_notice = 2130903041;
        public static final int notice_web_failed = 2130903047;
        public static final int notice_web_loading = 2130903046;
        public static final int white_list_dlg_body = 2130903049;
        public static final int white_list_dlg_title = 2130903048;
        public static final int white_list_download_fail = 2130903059;
        public static final int white_list_negtive = 2130903058;
        public static final int white_list_negtive_known = 2130903063;
        public static final int white_list_network_error = 2130903065;
        public static final int white_list_network_not_connected = 2130903061;
        public static final int white_list_positive_continue = 2130903056;
        public static final int white_list_positive_download = 2130903052;
        public static final int white_list_positive_downloading = 2130903053;
        public static final int white_list_positive_install = 2130903055;
        public static final int white_list_positive_redirect = 2130903051;
        public static final int white_list_positive_retry = 2130903057;
        public static final int white_list_positive_retry_again = 2130903064;
        public static final int white_list_positive_update = 2130903054;
        public static final int white_list_server_error = 2130903062;
        public static final int white_list_submit = 2130903060;
        public static final int white_list_title = 2130903050;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165189;
        public static final int AppTheme = 2131165190;
        public static final int layout_fix = 2131165184;
        public static final int layout_full = 2131165185;
        public static final int layout_horizontal = 2131165187;
        public static final int layout_vertical = 2131165188;
        public static final int layout_wrap = 2131165186;
        public static final int while_list_dialog = 2131165191;
    }
}
