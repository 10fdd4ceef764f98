package com.android.databinding.library;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 2130968807;

        public static final int fontProviderAuthority = 2130968809;

        public static final int fontProviderCerts = 2130968810;

        public static final int fontProviderFetchStrategy = 2130968811;

        public static final int fontProviderFetchTimeout = 2130968812;

        public static final int fontProviderPackage = 2130968813;

        public static final int fontProviderQuery = 2130968814;

        public static final int fontStyle = 2130968815;

        public static final int fontWeight = 2130968817;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2131099954;

        public static final int notification_icon_bg_color = 2131099955;

        public static final int ripple_material_light = 2131099974;

        public static final int secondary_text_default_material_light = 2131099982;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131165528;

        public static final int compat_button_inset_vertical_material = 2131165529;

        public static final int compat_button_padding_horizontal_material = 2131165530;

        public static final int compat_button_padding_vertical_material = 2131165531;

        public static final int compat_control_corner_material = 2131165532;

        public static final int notification_action_icon_size = 2131165741;

        public static final int notification_action_text_size = 2131165742;

        public static final int notification_big_circle_margin = 2131165743;

        public static final int notification_content_margin_start = 2131165744;

        public static final int notification_large_icon_height = 2131165745;

        public static final int notification_large_icon_width = 2131165746;

        public static final int notification_main_column_padding_top = 2131165747;

        public static final int notification_media_narrow_margin = 2131165748;

        public static final int notification_right_icon_size = 2131165749;

        public static final int notification_right_side_padding_top = 2131165750;

        public static final int notification_small_icon_background_padding = 2131165751;

        public static final int notification_small_icon_size_as_large = 2131165752;

        public static final int notification_subtext_size = 2131165753;

        public static final int notification_top_pad = 2131165754;

        public static final int notification_top_pad_large_text = 2131165755;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 2131231032;

        public static final int notification_bg = 2131231033;

        public static final int notification_bg_low = 2131231034;

        public static final int notification_bg_low_normal = 2131231035;

        public static final int notification_bg_low_pressed = 2131231036;

        public static final int notification_bg_normal = 2131231037;

        public static final int notification_bg_normal_pressed = 2131231038;

        public static final int notification_icon_background = 2131231039;

        public static final int notification_template_icon_bg = 2131231040;

        public static final int notification_template_icon_low_bg = 2131231041;

        public static final int notification_tile_bg = 2131231042;

        public static final int notify_panel_notification_icon_bg = 2131231043;
    }

    public static final class id {
        private id() {}

        public static final int action_container = 2131296281;

        public static final int action_divider = 2131296283;

        public static final int action_image = 2131296284;

        public static final int action_text = 2131296290;

        public static final int actions = 2131296291;

        public static final int async = 2131296335;

        public static final int blocking = 2131296378;

        public static final int chronometer = 2131296427;

        public static final int dataBinding = 2131296477;

        public static final int forever = 2131296547;

        public static final int icon = 2131296574;

        public static final int icon_group = 2131296575;

        public static final int info = 2131296583;

        public static final int italic = 2131296590;

        public static final int line1 = 2131296636;

        public static final int line3 = 2131296637;

        public static final int normal = 2131296796;

        public static final int notification_background = 2131296797;

        public static final int notification_main_column = 2131296798;

        public static final int notification_main_column_container = 2131296799;

        public static final int right_icon = 2131296899;

        public static final int right_side = 2131296900;

        public static final int text = 2131297076;

        public static final int text2 = 2131297079;

        public static final int time = 2131297090;

        public static final int title = 2131297091;
    }

    public static final class integer {
        private integer() {}

        public static final int status_bar_notification_info_maxnum = 2131361806;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131493089;

        public static final int notification_action_tombstone = 2131493090;

        public static final int notification_template_custom_big = 2131493097;

        public static final int notification_template_icon_group = 2131493098;

        public static final int notification_template_part_chronometer = 2131493102;

        public static final int notification_template_part_time = 2131493103;
    }

    public static final class string {
        private string() {}

        public static final int status_bar_notification_info_overflow = 2131690243;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131755311;

        public static final int TextAppearance_Compat_Notification_Info = 2131755312;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131755314;

        public static final int TextAppearance_Compat_Notification_Time = 2131755317;

        public static final int TextAppearance_Compat_Notification_Title = 2131755319;

        public static final int Widget_Compat_NotificationActionContainer = 2131755489;

        public static final int Widget_Compat_NotificationActionText = 2131755490;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = new int[] {
                2130968809,
                2130968810,
                2130968811,
                2130968812,
                2130968813,
                2130968814
        };

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int[] FontFamilyFont = new int[] {
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130968807,
                2130968815,
                2130968816,
                2130968817,
                2130969317
        };

        public static final int FontFamilyFont_font = 5;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;
    }
}
