package com.example.ad_lib;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2131231163;
        public static final int wsdk_ad_ic_unlock_close = 2131231475;
        public static final int wsdk_ad_sponsor = 2131231476;
        public static final int wsdk_ad_voice = 2131231477;
        public static final int wsdk_ad_voice_mute = 2131231478;
        public static final int wsdk_anim_dialog_loading = 2131231479;
        public static final int wsdk_loading = 2131231480;
        public static final int wsdk_shape_custom_card_bg = 2131231481;
        public static final int wsdk_shape_loading_dialog_bg = 2131231482;
        public static final int wsdk_shape_toast_bg = 2131231483;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_advertiser = 2131361863;
        public static final int ad_app_icon = 2131361864;
        public static final int ad_body = 2131361865;
        public static final int ad_call_to_action = 2131361866;
        public static final int ad_content = 2131361867;
        public static final int ad_desc = 2131361870;
        public static final int ad_headline = 2131361871;
        public static final int ad_icon_layout = 2131361872;
        public static final int ad_media = 2131361873;
        public static final int ad_price = 2131361876;
        public static final int ad_stars = 2131361877;
        public static final int ad_store = 2131361878;
        public static final int ad_title = 2131361879;
        public static final int constraint_bottom = 2131362080;
        public static final int constraint_video_install = 2131362081;
        public static final int dialog_view = 2131362102;
        public static final int exo_progress = 2131362160;
        public static final int fl_ad_contain = 2131362184;
        public static final int iv_app_icon = 2131362284;
        public static final int iv_banner = 2131362285;
        public static final int iv_close = 2131362286;
        public static final int iv_sponsor = 2131362287;
        public static final int iv_voice = 2131362288;
        public static final int ll_display_view = 2131362309;
        public static final int native_ad_view = 2131362452;
        public static final int playerView = 2131362485;
        public static final int player_control_view = 2131362486;
        public static final int tv_ad_install = 2131362909;
        public static final int tv_app_desc = 2131362910;
        public static final int tv_app_name = 2131362911;
        public static final int tv_countdown = 2131362912;
        public static final int tv_toast = 2131362913;
        public static final int webView = 2131362930;

        private id() {
        }
    }

    public static final class layout {
        public static final int wsdk_activity_ad_host = 2131558697;
        public static final int wsdk_activity_custom_ad = 2131558698;
        public static final int wsdk_ad_admob_native_card = 2131558699;
        public static final int wsdk_ad_admob_native_full = 2131558700;
        public static final int wsdk_layout_custom_controller = 2131558701;
        public static final int wsdk_layout_toast_custom = 2131558702;
        public static final int wsdk_loading_dialog = 2131558703;

        private layout() {
        }
    }

    public static final class string {
        public static final int ad_attribution = 2131886109;
        public static final int default_notification_channel_id = 2131886278;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme_AdAttribution = 2131951656;
        public static final int loading_dialog = 2131952106;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132082689;

        private xml() {
        }
    }

    private R() {
    }
}
