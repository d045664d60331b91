package com.daldato.common.toolbox;

public final class R {

    public static final class style {

        public static final int Dialog_Fullscreen = 0x7f10006b;

        public static final int ToolboxCustomDialog = 0x7f1000c0;

        public static final int ToolboxListitem = 0x7f1000c1;

        public static final int ToolboxListitemNameTV = 0x7f1000c4;

        public static final int ToolboxListitemDescriptionTV = 0x7f1000c2;

        public static final int ToolboxListitemRatingBar = 0x7f1000c5;

        public static final int ToolboxListitemFreeBtn = 0x7f1000c3;

    }

    public static final class string {

        public static final int v2_toolbox_empty_title = 0x7f0f0183;

        public static final int toolbox_no_apps_des_no_network_a = 0x7f0f0162;

        public static final int toolbox_no_apps_refresh_button_text = 0x7f0f0163;

        public static final int toolbox_nonetwork_tips = 0x7f0f0165;

        public static final int toolbox_v2_btn_more = 0x7f0f0166;

        public static final int toolbox_v2_list_item_btn_free = 0x7f0f0168;

        public static final int toolbox_v2_list_recently_lsClick = 0x7f0f0169;

        public static final int toolbox_v2_list_recently_viewed = 0x7f0f016a;

        public static final int toolbox_v2_network_mobile = 0x7f0f016c;

        public static final int toolbox_v2_network_wifi = 0x7f0f016d;

        public static final int banner_network_oops_message = 0x7f0f0029;

        public static final int banner_network_oops = 0x7f0f0028;

        public static final int toolbox_v2_data_empty = 0x7f0f0167;

        public static final int toolbox_loading_apps_info_des = 0x7f0f015c;

        public static final int toolbox_loading_switch_google_play_des = 0x7f0f015d;

        public static final int toolbox_network_mobile_on = 0x7f0f015e;

        public static final int toolbox_network_wifi_on = 0x7f0f0160;

        public static final int toolbox_network_set = 0x7f0f015f;

        public static final int toolbox_no_apps_des_network_error_b = 0x7f0f0161;

        public static final int toolbox_no_browser_play = 0x7f0f0164;

        public static final int toolbox_v2_loading = 0x7f0f016b;

        public static final int toolbox_v2_nomore_content = 0x7f0f016e;

        public static final int toolbox_v2_nonetwork_message = 0x7f0f016f;

        public static final int toolbox_v2_pull_refresh = 0x7f0f0170;

        public static final int toolbox_v2_tab_title_default = 0x7f0f0171;

    }

    public static final class layout {

        public static final int v2_toolbox_empty = 0x7f040086;

        public static final int v2_network_setting_dialog = 0x7f04007f;

        public static final int v2_toolbox_topic = 0x7f040087;

        public static final int standard_normal_list_item = 0x7f040070;

        public static final int standard_recently_list_item = 0x7f040071;

        public static final int toolbox_banner_big_item = 0x7f040073;

        public static final int toolbox_loadingdialog = 0x7f040074;

        public static final int v2_tooltab_container = 0x7f040089;

        public static final int v2_listview_title_text = 0x7f04007d;

        public static final int v2_header_container = 0x7f04007c;

        public static final int v2_fragment_container = 0x7f04007b;

        public static final int v2_normal_topic_image = 0x7f040080;

        public static final int v2_pullup_for_more = 0x7f040081;

        public static final int v2_slidetab_text = 0x7f040082;

        public static final int v2_tab_fragment = 0x7f040083;

        public static final int v2_network_notice_bar = 0x7f04007e;

        public static final int v2_toolbox_banner_big = 0x7f040084;

        public static final int v2_toolbox_banner_indicator = 0x7f040085;

        public static final int v2_toolbox_topic_item = 0x7f040088;

    }

    public static final class id {

        public static final int v2_empty_view = 0x7f0c0176;

        public static final int v2_empty_refresh = 0x7f0c016e;

        public static final int v2_toolbox_emptyview_tips = 0x7f0c016d;

        public static final int toolbox_network_dialog_wifi_textview = 0x7f0c0162;

        public static final int toolbox_network_dialog_mobile_textview = 0x7f0c0163;

        public static final int click_for_more = 0x7f0c0164;

        public static final int container = 0x7f0c015f;

        public static final int title = 0x7f0c0046;

        public static final int message = 0x7f0c0161;

        public static final int v2_listview_title = 0x7f0c0160;

        public static final int footer_content = 0x7f0c0165;

        public static final int loader_tips = 0x7f0c0166;

        public static final int loader_progress = 0x7f0c0168;

        public static final int loader_img = 0x7f0c0167;

        public static final int network_error = 0x7f0c016a;

        public static final int network_oops = 0x7f0c016b;

        public static final int network_oops_message = 0x7f0c016c;

        public static final int emptyview = 0x7f0c0169;

        public static final int pager_sliding_tab = 0x7f0c0178;

        public static final int tab_content = 0x7f0c0177;

        public static final int tab_view_pager = 0x7f0c017a;

        public static final int network_notice_bar = 0x7f0c0179;

        public static final int viewpager = 0x7f0c0075;

        public static final int indicator = 0x7f0c0076;

        public static final int topic_item1 = 0x7f0c0171;

        public static final int topic_item2 = 0x7f0c0172;

        public static final int topic_item3 = 0x7f0c0173;

        public static final int topic_ratingbar = 0x7f0c0175;

        public static final int topic_title = 0x7f0c0170;

        public static final int topic_more = 0x7f0c016f;

        public static final int topic_icon = 0x7f0c0174;

        public static final int toolbox_normal_listitem_icon = 0x7f0c013e;

        public static final int toolbox_normal_listitem_name = 0x7f0c0140;

        public static final int toolbox_normal_listitem_rating = 0x7f0c0141;

        public static final int toolbox_recent_listitem_click_time = 0x7f0c0147;

        public static final int toolbox_normal_listitem_des = 0x7f0c0142;

        public static final int toolbox_recent_listitem_recently = 0x7f0c0143;

        public static final int toolbox_recent_listitem_close = 0x7f0c0144;

        public static final int toolbox_recent_listitem_icon = 0x7f0c0145;

        public static final int toolbox_recent_listitem_name = 0x7f0c0146;

        public static final int toolbox_loading_dots = 0x7f0c014a;

        public static final int toolbox_loading_des = 0x7f0c0149;

        public static final int toolbox_normal_listitem_free_btn = 0x7f0c013f;

        public static final int toolbox_recent_listitem_free_btn = 0x7f0c0148;
    }

    public static final class drawable {

        public static final int v2_toolbox_btn_bg = 0x7f020178;

        public static final int v2_toolbox_btn_normal_bg = 0x7f020179;

        public static final int v2_toolbox_btn_pressed_bg = 0x7f02017a;

        public static final int v2_toolbox_empty_no_network_img = 0x7f02017b;

        public static final int v2_toolbox_network_setting_dialog_item_bg_pressed = 0x7f02017c;

        public static final int v2_toolbox_network_setting_dialog_item_bg_selector = 0x7f02017d;

        public static final int toolbox_custom_dialog_title_bkg = 0x7f020147;

        public static final int toolbox_custom_dialog_bkg = 0x7f020146;

        public static final int toolbox_dots = 0x7f020148;

        public static final int toolbox_dots_1 = 0x7f020149;

        public static final int toolbox_dots_2 = 0x7f02014b;

        public static final int toolbox_dots_3 = 0x7f02014c;

        public static final int toolbox_dots_4 = 0x7f02014d;

        public static final int toolbox_dots_5 = 0x7f02014e;

        public static final int toolbox_dots_6 = 0x7f02014f;

        public static final int toolbox_dots_7 = 0x7f020150;

        public static final int toolbox_dots_8 = 0x7f020151;

        public static final int toolbox_dots_9 = 0x7f020152;

        public static final int toolbox_dots_10 = 0x7f02014a;

        public static final int toolbox_refresh_normal = 0x7f020153;

        public static final int ratingbar_progress_drawable = 0x7f020127;

        public static final int toolbox_v2_network_mobile_off = 0x7f020154;

        public static final int toolbox_v2_network_wifi_off = 0x7f020155;

        public static final int v2_bg = 0x7f02016c;

        public static final int v2_bg_pressed = 0x7f02016d;

        public static final int v2_banner_indicator = 0x7f02016b;

        public static final int v2_default_banner = 0x7f020170;

        public static final int v2_default_icon = 0x7f020171;

        public static final int v2_rate_star = 0x7f020172;

        public static final int v2_rate_star_half = 0x7f020173;

        public static final int v2_roll = 0x7f020174;

        public static final int v2_roll_now = 0x7f020175;

        public static final int v2_slidertab_bg = 0x7f020176;

        public static final int v2_standard_list_item_close = 0x7f020177;

        public static final int v2_topic_item_bg = 0x7f02017e;

        public static final int networkbar_cancel_btn = 0x7f02010a;

        public static final int game_booster_banner_icon_network_error = 0x7f0200cd;

        public static final int v2_close_network = 0x7f02016e;

        public static final int v2_close_network_pressed = 0x7f02016f;

    }

    public static final class dimen {

        public static final int v2_toolbox_empyt_refresh_btn_text_size = 0x7f0b012a;

        public static final int v2_toolbox_empyt_title_text_size = 0x7f0b0130;

        public static final int v2_toolbox_empyt_title_drawable_padding = 0x7f0b012f;

        public static final int v2_toolbox_empyt_tips_margin_right = 0x7f0b012c;

        public static final int v2_toolbox_empyt_tips_margin_top = 0x7f0b012d;

        public static final int v2_toolbox_empyt_tips_line_space = 0x7f0b012b;

        public static final int v2_toolbox_empyt_tips_text_size = 0x7f0b012e;

        public static final int v2_toolbox_empty_refresh_btn_width = 0x7f0b0129;

        public static final int v2_toolbox_empty_refresh_btn_height = 0x7f0b0127;

        public static final int v2_toolbox_empty_refresh_btn_margin_top = 0x7f0b0128;

        public static final int toolbox_normal_topic_image_height = 0x7f0b00be;

        public static final int toolbox_topic_item_height = 0x7f0b00d9;

        public static final int toolbox_sidertab_text_size = 0x7f0b00c0;

        public static final int toolbox_footer_content_height = 0x7f0b00ab;

        public static final int toolbox_footer_content_loader_progress_margin_right = 0x7f0b00ad;

        public static final int toolbox_loading_des_text_size = 0x7f0b00b3;

        public static final int hotgame_notice_textsize = 0x7f0b0094;

        public static final int toolbox_sidertab_height = 0x7f0b00bf;

        public static final int toolbox_footer_content_loader_img_margin_right = 0x7f0b00ac;

        public static final int toolbox_banner_big_indicator_margin_bottom = 0x7f0b00a7;

        public static final int toolbox_footer_content_loader_tips_text_size = 0x7f0b00ae;

        public static final int banner_big_height = 0x7f0b002c;

        public static final int banner_oops_message_text_size = 0x7f0b0031;

        public static final int banner_oops_text_size = 0x7f0b0034;

        public static final int banner_oops_message_text_margin_top = 0x7f0b0030;

        public static final int banner_oops_text_margin_top = 0x7f0b0033;

        public static final int banner_oops_message_text_margin_left = 0x7f0b002f;

        public static final int banner_oops_text_margin_left = 0x7f0b0032;

        public static final int banner_network_err_img_margin_top = 0x7f0b002e;

        public static final int banner_network_err_img_margin_left = 0x7f0b002d;

        public static final int toolbox_tab_fragment_divider_height = 0x7f0b00d8;

        public static final int toolbox_banner_big_height = 0x7f0b00a6;

        public static final int toolbox_banner_indicator_margin_right = 0x7f0b00a9;

        public static final int toolbox_banner_indicator_size = 0x7f0b00aa;

        public static final int toolbox_golden_title_margin_left = 0x7f0b00af;

        public static final int toolbox_golden_title_text_size = 0x7f0b00b0;

        public static final int toolbox_list_title_padding_bottom = 0x7f0b00b1;

        public static final int toolbox_list_title_padding_top = 0x7f0b00b2;

        public static final int toolbox_network_setting_dialog_item_drawable_padding = 0x7f0b00b4;

        public static final int toolbox_network_setting_dialog_item_layout_padding_bottom = 0x7f0b00b5;

        public static final int toolbox_network_setting_dialog_item_layout_padding_left = 0x7f0b00b6;

        public static final int toolbox_network_setting_dialog_item_layout_padding_right = 0x7f0b00b7;

        public static final int toolbox_network_setting_dialog_item_layout_padding_top = 0x7f0b00b8;

        public static final int toolbox_network_setting_dialog_item_margin = 0x7f0b00b9;

        public static final int toolbox_network_setting_dialog_item_padding = 0x7f0b00ba;

        public static final int toolbox_network_setting_dialog_item_text_size = 0x7f0b00bb;

        public static final int toolbox_network_setting_dialog_title_height = 0x7f0b00bc;

        public static final int toolbox_network_setting_dialog_title_text_size = 0x7f0b00bd;

        public static final int toolbox_standard_normal_list_item_des_line_spacing_extra = 0x7f0b00c1;

        public static final int toolbox_standard_normal_list_item_des_margin_left = 0x7f0b00c2;

        public static final int toolbox_standard_normal_list_item_des_margin_right = 0x7f0b00c3;

        public static final int toolbox_standard_normal_list_item_des_text_size = 0x7f0b00c4;

        public static final int toolbox_standard_normal_list_item_free_btn_height = 0x7f0b00c5;

        public static final int toolbox_standard_normal_list_item_free_btn_margin_right = 0x7f0b00c6;

        public static final int toolbox_standard_normal_list_item_free_btn_margin_top = 0x7f0b00c7;

        public static final int toolbox_standard_normal_list_item_free_btn_padding_left = 0x7f0b00c8;

        public static final int toolbox_standard_normal_list_item_free_btn_padding_right = 0x7f0b00c9;

        public static final int toolbox_standard_normal_list_item_free_btn_text_size = 0x7f0b00ca;

        public static final int toolbox_standard_normal_list_item_free_btn_width = 0x7f0b00cb;

        public static final int toolbox_standard_normal_list_item_height = 0x7f0b00cc;

        public static final int toolbox_standard_normal_list_item_icon_margin_left = 0x7f0b00cd;

        public static final int toolbox_standard_normal_list_item_icon_margin_top = 0x7f0b00ce;

        public static final int toolbox_standard_normal_list_item_icon_size = 0x7f0b00cf;

        public static final int toolbox_standard_normal_list_item_name_margin_left = 0x7f0b00d0;

        public static final int toolbox_standard_normal_list_item_name_margin_right = 0x7f0b00d1;

        public static final int toolbox_standard_normal_list_item_name_margin_top = 0x7f0b00d2;

        public static final int toolbox_standard_normal_list_item_name_text_size = 0x7f0b00d3;

        public static final int toolbox_standard_normal_list_item_padding = 0x7f0b00d4;

        public static final int toolbox_standard_normal_list_item_rating_height = 0x7f0b00d5;

        public static final int toolbox_standard_normal_list_item_rating_margin_left = 0x7f0b00d6;

        public static final int toolbox_standard_normal_list_item_rating_margin_top = 0x7f0b00d7;

        public static final int toolbox_topic_item_horizontal_margin = 0x7f0b00da;

        public static final int toolbox_topic_item_image_margin_top = 0x7f0b00db;

        public static final int toolbox_topic_item_image_size = 0x7f0b00dc;

        public static final int toolbox_topic_item_margin_top = 0x7f0b00dd;

        public static final int toolbox_topic_item_ratingbar_height = 0x7f0b00de;

        public static final int toolbox_topic_item_ratingbar_margin_bottom = 0x7f0b00df;

        public static final int toolbox_topic_item_title_margin_bottom = 0x7f0b00e0;

        public static final int toolbox_topic_item_title_text_size = 0x7f0b00e1;

        public static final int toolbox_topic_more_btn_height = 0x7f0b00e2;

        public static final int toolbox_topic_more_btn_margin_right = 0x7f0b00e3;

        public static final int toolbox_topic_more_btn_text_size = 0x7f0b00e4;

        public static final int toolbox_topic_more_btn_width = 0x7f0b00e5;

        public static final int toolbox_topic_padding_top = 0x7f0b00e6;

        public static final int toolbox_topic_title_layout_padding_top = 0x7f0b00e7;

        public static final int toolbox_topic_title_margin_left = 0x7f0b00e8;

        public static final int toolbox_topic_title_text_size = 0x7f0b00e9;

        public static final int toolbox_banner_big_indicator_margin_right = 0x7f0b00a8;
    }

    public static final class color {

        public static final int banner_background = 0x7f0a000a;

        public static final int v2_tab_indicator = 0x7f0a009a;

        public static final int v2_tab_divider = 0x7f0a0099;

        public static final int toolbox_loading_des_text_color = 0x7f0a007c;

        public static final int toolbox_golden_title_color = 0x7f0a007b;

        public static final int v2_toolbox_title_color = 0x7f0a009e;

        public static final int v2_toolbox_tips_color = 0x7f0a009d;

        public static final int v2_toolbox_refresh_btn_color = 0x7f0a009c;

        public static final int v2_toolbox_network_setting_dialog_item_bg_pressed_color = 0x7f0a009b;

        public static final int toolbox_banner_big_bg_color = 0x7f0a0077;

        public static final int toolbox_banner_big_network_oops_color = 0x7f0a0078;

        public static final int toolbox_banner_big_network_oops_message_color = 0x7f0a0079;

        public static final int toolbox_golden_bg_color = 0x7f0a007a;

        public static final int toolbox_normal_listitem_des_color = 0x7f0a0080;

        public static final int toolbox_normal_listitem_free_btn_color = 0x7f0a0081;

        public static final int toolbox_normal_listitem_name_color = 0x7f0a0082;

        public static final int toolbox_loading_mask_color = 0x7f0a007d;

        public static final int toolbox_network_setting_dialog_item_text_color = 0x7f0a007e;

        public static final int toolbox_network_setting_dialog_title_text_color = 0x7f0a007f;

        public static final int toolbox_topic_bg_color = 0x7f0a0087;

        public static final int toolbox_topic_item_title_color = 0x7f0a0088;

        public static final int toolbox_topic_more_btn_color = 0x7f0a0089;

        public static final int toolbox_tab_fragment_bg = 0x7f0a0083;

        public static final int toolbox_tab_fragment_cache_color_hint = 0x7f0a0084;

        public static final int toolbox_tab_fragment_divider = 0x7f0a0085;

        public static final int toolbox_tab_fragment_list_selector = 0x7f0a0086;

        public static final int v2_slidertab_text_color = 0x7f0a00af;

        public static final int toolbox_topic_title_bg_color = 0x7f0a008a;

    }
}
