package cn.thinkingdata.android;

public final class R {

    public static final class id {
        public static final int thinking_analytics_tag_view_fragment_name = 2131362599;
        public static final int thinking_analytics_tag_view_id = 2131362600;
        public static final int thinking_analytics_tag_view_ignored = 2131362601;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131362602;
        public static final int thinking_analytics_tag_view_properties = 2131362603;
        public static final int thinking_analytics_tag_view_value = 2131362604;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886178;

        private string() {
        }
    }

    private R() {
    }
}
