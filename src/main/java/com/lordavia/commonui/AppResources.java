package com.lordavia.commonui;

/**
 * The resources of the common UI library, by role.
 */
public class AppResources {
    public static class Styles {
        public static final int DIALOG_THEME = R.style.common_dialog;
    }

    public static class Layouts {
        public static final int DEFAULT_DIALOG = R.layout.common_default_dialog;
        public static final int PERMISSION_TIP_DIALOG = R.layout.common_permission_tip_dialog;
    }

    public static class Ids {
        public static final int TITLE = R.id.tv_title;
        public static final int MESSAGE = R.id.tv_message;
        public static final int CONFIRM = R.id.tv_confirm;
        public static final int CANCEL = R.id.tv_cancel;
        public static final int DIVIDER = R.id.divider;
        public static final int ICON = R.id.iv_icon;
        public static final int TIP = R.id.tv_tip;
        public static final int DETAIL = R.id.tv_detail;
        public static final int SETTINGS = R.id.tv_settings;
        public static final int CANCEL_PERMISSION = R.id.tv_cancel_permission;
    }
}
