package com.startapp.scan2dms2;

public final class R {

    public static final class attr {
        public static final int document_date = 2130771969;
        public static final int document_name = 2130771968;
        public static final int document_pages = 2130771970;
        public static final int document_status = 2130771971;
        public static final int document_status_color = 2130771972;
    }

    public static final class color {
        public static final int text_deschis = 2130968576;
        public static final int v2_albastrul = 2130968577;
        public static final int v2_albastrul_alb = 2130968578;
        public static final int v2_gri = 2130968579;
        public static final int v2_fundal_gri = 2130968580;
        public static final int v2_umbra = 2130968581;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }

    public static final class drawable {
        public static final int attention = 2130837504;
        public static final int blank_page = 2130837505;
        public static final int button_style = 2130837506;
        public static final int calendar = 2130837507;
        public static final int calendar_v2 = 2130837508;
        public static final int cancel = 2130837509;
        public static final int color = 2130837510;
        public static final int crop = 2130837511;
        public static final int delete = 2130837512;
        public static final int down_arrow = 2130837513;
        public static final int down_arrow_1 = 2130837514;
        public static final int edit = 2130837515;
        public static final int edit_page = 2130837516;
        public static final int fit_to_page = 2130837517;
        public static final int flash_v11 = 2130837518;
        public static final int flash_v12 = 2130837519;
        public static final int format_page = 2130837520;
        public static final int fundal_footer = 2130837521;
        public static final int fundal_header = 2130837522;
        public static final int history = 2130837523;
        public static final int home = 2130837524;
        public static final int ic_launcher = 2130837525;
        public static final int informations = 2130837526;
        public static final int light_aprins = 2130837527;
        public static final int light_stins = 2130837528;
        public static final int mail = 2130837529;
        public static final int mail_deschis = 2130837530;
        public static final int mail_inchis = 2130837531;
        public static final int meniu_inchis = 2130837532;
        public static final int menu = 2130837533;
        public static final int new_doc = 2130837534;
        public static final int ocr = 2130837535;
        public static final int office_1 = 2130837536;
        public static final int ok = 2130837537;
        public static final int outbox = 2130837538;
        public static final int page_icon = 2130837539;
        public static final int page_rectangle = 2130837540;
        public static final int page_size = 2130837541;
        public static final int page_up = 2130837542;
        public static final int photo_snap = 2130837543;
        public static final int picture_bw = 2130837544;
        public static final int picture_color = 2130837545;
        public static final int picture_grayscale = 2130837546;
        public static final int plus = 2130837547;
        public static final int right_arrow = 2130837548;
        public static final int sas = 2130837549;
        public static final int scan = 2130837550;
        public static final int scanner_1 = 2130837551;
        public static final int scanner_2 = 2130837552;
        public static final int search = 2130837553;
        public static final int select = 2130837554;
        public static final int select_activ = 2130837555;
        public static final int settings = 2130837556;
        public static final int shadow = 2130837557;
        public static final int shadow_blue = 2130837558;
        public static final int shutter = 2130837559;
        public static final int swipe_left = 2130837560;
        public static final int swipe_right = 2130837561;
        public static final int test = 2130837562;
        public static final int testx = 2130837563;
        public static final int umbra_lista = 2130837564;
        public static final int up = 2130837565;
        public static final int v2_gradient_alpha_test = 2130837566;
        public static final int v2_obiecte_lista = 2130837567;
    }

    public static final class id {
        public static final int action_settings = 2131296351;
        public static final int activity_document_history_list = 2131296268;
        public static final int activity_edit_page_contextual_menu = 2131296280;
        public static final int activity_edit_page_current_page_size = 2131296277;
        public static final int activity_edit_page_layout_button = 2131296278;
        public static final int activity_page_layout_paper_list = 2131296297;
        public static final int activity_page_layout_radio_best_fit = 2131296293;
        public static final int activity_page_layout_radio_landscape = 2131296296;
        public static final int activity_page_layout_radio_portrait = 2131296295;
        public static final int activity_page_layout_radio_stretch = 2131296294;
        public static final int album_item_delete = 2131296312;
        public static final int album_item_edit = 2131296315;
        public static final int album_item_image = 2131296313;
        public static final int album_item_text = 2131296314;
        public static final int album_list = 2131296256;
        public static final int album_menu = 2131296257;
        public static final int album_ok = 2131296281;
        public static final int btnOutboxText = 2131296283;
        public static final int btn_scan_text = 2131296282;
        public static final int camera_preview_area = 2131296258;
        public static final int camera_preview_crop = 2131296260;
        public static final int camera_preview_focus = 2131296261;
        public static final int camera_preview_layout = 2131296259;
        public static final int camera_preview_light = 2131296264;
        public static final int camera_preview_light_icon = 2131296265;
        public static final int camera_preview_menu = 2131296262;
        public static final int camera_preview_take_picture = 2131296263;
        public static final int control_action_sent_logo = 2131296316;
        public static final int control_action_sent_text = 2131296317;
        public static final int control_album_list_edit = 2131296320;
        public static final int control_album_list_page_index = 2131296319;
        public static final int control_album_list_page_info = 2131296318;
        public static final int control_album_list_pager = 2131296321;
        public static final int control_document_shelf_label = 2131296324;
        public static final int control_document_shelf_list = 2131296325;
        public static final int control_document_shelf_mail = 2131296323;
        public static final int control_document_shelf_page = 2131296322;
        public static final int control_paper_item_dimensions = 2131296330;
        public static final int control_paper_item_name = 2131296329;
        public static final int control_paper_item_select = 2131296328;
        public static final int dialog_add_image_cancel = 2131296334;
        public static final int dialog_add_image_doc_info = 2131296332;
        public static final int dialog_add_image_doc_name = 2131296331;
        public static final int dialog_add_image_ok = 2131296333;
        public static final int dialog_create_document_cancel = 2131296337;
        public static final int dialog_create_document_name = 2131296335;
        public static final int dialog_create_document_ok = 2131296336;
        public static final int dialog_help_checkbox = 2131296347;
        public static final int dialog_help_close = 2131296348;
        public static final int dialog_help_webview = 2131296346;
        public static final int document_info_name = 2131296269;
        public static final int document_info_scanned = 2131296270;
        public static final int document_menu_delete = 2131296341;
        public static final int document_menu_edit = 2131296339;
        public static final int document_menu_title = 2131296338;
        public static final int document_menu_upload = 2131296340;
        public static final int document_sent_info_create_date = 2131296273;
        public static final int document_sent_info_destination = 2131296274;
        public static final int document_sent_info_logo = 2131296276;
        public static final int document_sent_info_pages = 2131296272;
        public static final int document_sent_info_sent_date = 2131296275;
        public static final int document_sent_info_title = 2131296271;
        public static final int edit_page_image = 2131296279;
        public static final int image_crop_cancel = 2131296292;
        public static final int image_crop_control = 2131296288;
        public static final int image_crop_edit = 2131296291;
        public static final int image_crop_layout = 2131296285;
        public static final int image_crop_menu = 2131296286;
        public static final int image_crop_ok = 2131296290;
        public static final int image_crop_picture = 2131296287;
        public static final int image_crop_recrop = 2131296289;
        public static final int listview_background_shape = 2131296350;
        public static final int main_btnSentboxText = 2131296284;
        public static final int main_header = 2131296266;
        public static final int main_test = 2131296267;
        public static final int prev_document_info = 2131296299;
        public static final int prev_layout = 2131296298;
        public static final int preview_data = 2131296301;
        public static final int preview_ok = 2131296311;
        public static final int preview_page_image = 2131296349;
        public static final int preview_pages = 2131296309;
        public static final int preview_processed_pages = 2131296302;
        public static final int preview_result = 2131296310;
        public static final int preview_swipe_from_left = 2131296306;
        public static final int preview_swipe_from_right = 2131296308;
        public static final int preview_title = 2131296300;
        public static final int preview_total_pages = 2131296303;
        public static final int preview_viewpager = 16842752;
        public static final int register_continue = 2131296344;
        public static final int register_counter = 2131296345;
        public static final int register_go_to = 2131296342;
        public static final int register_purchase = 2131296343;
        public static final int sageata_dreapta = 2131296307;
        public static final int sageata_stanga = 2131296305;
        public static final int sent_group_date = 2131296326;
        public static final int sent_group_documents = 2131296327;
        public static final int zona_prev = 2131296304;
    }

    public static final class layout {
        public static final int activity_album = 2130903040;
        public static final int activity_camera_preview = 2130903041;
        public static final int activity_document_history = 2130903042;
        public static final int activity_document_info = 2130903043;
        public static final int activity_document_sent_info = 2130903044;
        public static final int activity_edit_page = 2130903045;
        public static final int activity_homescreen = 2130903046;
        public static final int activity_image_crop = 2130903047;
        public static final int activity_outbox = 2130903048;
        public static final int activity_page_layout = 2130903049;
        public static final int activity_preview = 2130903050;
        public static final int activity_settings = 2130903051;
        public static final int album_item = 2130903052;
        public static final int control_action_sent_item = 2130903053;
        public static final int control_album_list_view_v2 = 2130903054;
        public static final int control_document_item = 2130903055;
        public static final int control_document_shelf = 2130903056;
        public static final int control_history_document_group = 2130903057;
        public static final int control_history_document_item = 2130903058;
        public static final int control_paper_item = 2130903059;
        public static final int dialog_add_image = 2130903060;
        public static final int dialog_create_document = 2130903061;
        public static final int dialog_document_menu = 2130903062;
        public static final int dialog_go_to_register = 2130903063;
        public static final int dialog_help = 2130903064;
        public static final int dialog_send_mail = 2130903065;
        public static final int menu_edit_page_colors = 2130903066;
        public static final int preview_page = 2130903067;
        public static final int spinner_text = 2130903068;
    }

    public static final class menu {
        public static final int activity_edit_page = 2131230720;
        public static final int activity_orientation_and_size = 2131230721;
        public static final int document_history = 2131230722;
        public static final int document_info = 2131230723;
        public static final int homescreen = 2131230724;
        public static final int outbox = 2131230725;
        public static final int settings = 2131230726;
    }

    public static final class string {
        public static final int action_settings = 2131099649;
        public static final int app_name = 2131099648;
        public static final int hello_world = 2131099650;
        public static final int title_activity_activity_edit_page = 2131099654;
        public static final int title_activity_activity_orientation_and_size = 2131099655;
        public static final int title_activity_document_history = 2131099651;
        public static final int title_activity_document_info = 2131099656;
        public static final int title_activity_document_sent_info = 2131099657;
        public static final int title_activity_outbox = 2131099652;
        public static final int title_activity_settings = 2131099653;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }

    public static final class styleable {
        public static final int DocumentListItem_document_date = 1;
        public static final int DocumentListItem_document_name = 0;
        public static final int DocumentListItem_document_pages = 2;
        public static final int DocumentListItem_document_status = 3;
        public static final int DocumentListItem_document_status_color = 4;
        public static final int[] DocumentListItem = {R.attr.document_name, R.attr.document_date, R.attr.document_pages, R.attr.document_status, R.attr.document_status_color};
    }
}
