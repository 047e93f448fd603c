package com.norletor.smartscaleranalytics;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int buttonBackgroundColor=0x7f040004;
        public static final int buttonTextColor=0x7f040005;
        public static final int buttonTextColorPressed=0x7f040006;
        public static final int colorGreen=0x7f040001;
        public static final int colorGreenHolo=0x7f040000;
        public static final int colorWaterBlue=0x7f040003;
        public static final int colorWaterBlueHolo=0x7f040002;
        public static final int focused_green_color=0x7f040007;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int button_height=0x7f05001c;
        public static final int button_marginBottom=0x7f05001d;
        public static final int button_row_marginBottom=0x7f05001a;
        public static final int button_text_size=0x7f05001e;
        public static final int button_width=0x7f05001b;
        public static final int cancel_button_marginBetween=0x7f05001f;
        public static final int seekbar_height=0x7f050009;
        public static final int seekbar_paddingLeft=0x7f05000a;
        public static final int seekbar_paddingRight=0x7f05000b;
        public static final int seekbar_progress_bottom=0x7f050015;
        public static final int seekbar_progress_stroke_width=0x7f050016;
        public static final int seekbar_progress_top=0x7f050014;
        public static final int seekbar_secondary_progress_bottom=0x7f050018;
        public static final int seekbar_secondary_progress_stroke_width=0x7f050019;
        public static final int seekbar_secondary_progress_top=0x7f050017;
        public static final int seekbar_thumb_height=0x7f05000d;
        public static final int seekbar_thumb_nucleus_bottom=0x7f050011;
        public static final int seekbar_thumb_nucleus_left=0x7f050012;
        public static final int seekbar_thumb_nucleus_right=0x7f050013;
        public static final int seekbar_thumb_nucleus_top=0x7f050010;
        public static final int seekbar_thumb_stroke__focused_width=0x7f05000f;
        public static final int seekbar_thumb_stroke_width=0x7f05000e;
        public static final int seekbar_thumb_width=0x7f05000c;
        public static final int seekbar_width=0x7f050008;
        public static final int soft_paddingBottom=0x7f050002;
        public static final int soft_paddingLeft=0x7f050003;
        public static final int soft_paddingRight=0x7f050004;
        public static final int soft_paddingTop=0x7f050005;
        public static final int text_marginBottom=0x7f050006;
        public static final int text_size=0x7f050007;
    }
    public static final class drawable {
        public static final int button_bordered=0x7f020000;
        public static final int button_bordered_pressed=0x7f020001;
        public static final int seekbar_progress=0x7f020002;
        public static final int seekbar_thumb=0x7f020003;
        public static final int seekbar_thumb_layered=0x7f020004;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
}
