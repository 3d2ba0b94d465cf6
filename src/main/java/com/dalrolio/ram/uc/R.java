package com.dalrolio.ram.uc;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int download_icon=0x7f060000;
        public static final int download_name=0x7f060001;
        public static final int notification_background=0x7f060005;
        public static final int notification_icon=0x7f060007;
        public static final int notification_layout=0x7f060006;
        public static final int notification_name=0x7f060009;
        public static final int notification_title=0x7f060008;
        public static final int update_notification_progressbar=0x7f060004;
        public static final int update_notification_progressblock=0x7f060003;
        public static final int update_notification_progresstext=0x7f060002;
    }
    public static final class layout {
        public static final int app_download_notification=0x7f030000;
        public static final int notification=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int NotificationText=0x7f050001;
        public static final int NotificationTitle=0x7f050002;
        public static final int dialog=0x7f050000;
    }
}
