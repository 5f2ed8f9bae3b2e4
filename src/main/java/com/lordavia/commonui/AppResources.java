/*
 * Gathers the common UI library's resource ids into holder classes by resource kind, so callers
 * write AppResources.IdRes.x and the like instead of R. Each field copies an R value. When R
 * fields are not compile-time constants, as in an Android library module, the copy happens when
 * the holder class first loads, and the fields cannot be switch case labels, so compare them with
 * if/else. Some holders overlap: Styles sits beside StyleRes, Layouts beside LayoutRes and Ids
 * beside IdRes.
 */
package com.lordavia.commonui;

/**
 * The resources of the common UI library, by kind and by role.
 */
public class AppResources {
    /**
     * Animation resource ids, for APIs that take an anim resource, such as
     * AnimationUtils.loadAnimation or an activity's pending transition.
     */
    public static class AnimRes {
        public static final int enter_anim = R.anim.enter_anim;
        public static final int exit_anim = R.anim.exit_anim;
    }

    /**
     * An array resource id; read it with the Resources getter that matches its XML item type, such
     * as getStringArray for a string-array.
     */
    public static class ArrayRes {
        public static final int feedback_types = R.array.feedback_types;
    }

    /**
     * Attribute ids name a theme slot, not a value. Resolve them against the current theme, for
     * example with Theme.resolveAttribute or obtainStyledAttributes, to get the colour or drawable
     * that the theme sets.
     */
    public static class AttrRes {
        /**
         * The field name differs from the resource name; in XML and themes the attribute is
         * mv_dropdown_bgcolor.
         */
        public static final int dropDownBackground = R.attr.mv_dropdown_bgcolor;
        public static final int pickerHighlightColor = R.attr.pickerHighlightColor;
    }

    /**
     * A colour resource id, not an ARGB value. Pass it through ContextCompat.getColor(context, id)
     * before setTextColor or setBackgroundColor, which would otherwise take the id number itself
     * as a colour.
     */
    public static class ColorRes {
        public static final int vip_highlight = R.color.vip_highlight;
    }

    /**
     * Drawable ids, for setImageResource or ContextCompat.getDrawable. The two password icons are
     * separate resources, so a toggle must set one or the other explicitly.
     */
    public static class DrawableRes {
        public static final int default_avatar = R.drawable.default_avatar;
        public static final int ic_password_hidden = R.drawable.ic_password_hidden;
        public static final int ic_password_visible = R.drawable.ic_password_visible;
    }

    /**
     * View ids copied from R.id with their names unchanged, which is why camelCase and snake_case
     * mix. findViewById returns null when the inflated layout has no view with the id, so the
     * constant must match the layout in use. One id name may appear in several layouts and has the
     * same value in each.
     */
    public static class IdRes {
        public static final int agree_checkbox = R.id.agree_checkbox;
        public static final int agreement_text = R.id.agreement_text;
        public static final int auto_email = R.id.auto_email;
        public static final int backView = R.id.backView;
        /**
         * backView, back_button, btnBack and btn_back are four separate ids with four values, and
         * a view carrying one is not found by another.
         */
        public static final int back_button = R.id.back_button;
        public static final int btnBack = R.id.btnBack;
        /**
         * In the same way, btnClear, btn_clear and clearButton are separate ids, and
         * btn_clear_phone differs from clear_phone_button.
         */
        public static final int btnClear = R.id.btnClear;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_bind_phone = R.id.btn_bind_phone;
        public static final int btn_buy_vip = R.id.btn_buy_vip;
        public static final int btn_clear = R.id.btn_clear;
        public static final int btn_clear_phone = R.id.btn_clear_phone;
        public static final int btn_close = R.id.btn_close;
        public static final int btn_login = R.id.btn_login;
        public static final int btn_logout = R.id.btn_logout;
        public static final int btn_renew_vip = R.id.btn_renew_vip;
        public static final int clearButton = R.id.clearButton;
        public static final int clear_phone_button = R.id.clear_phone_button;
        public static final int closeView = R.id.closeView;
        public static final int close_button = R.id.close_button;
        /**
         * codeEdit, phoneEdit, passwordEdit and confirmPasswordEdit are separate from et_code,
         * et_phone, et_password and et_confirm_password below; each pair holds two distinct
         * values.
         */
        public static final int codeEdit = R.id.codeEdit;
        public static final int confirmPasswordEdit = R.id.confirmPasswordEdit;
        public static final int contact_edit = R.id.contact_edit;
        public static final int container = R.id.container;
        public static final int content_edit = R.id.content_edit;
        public static final int email_back = R.id.email_back;
        public static final int etInput = R.id.etInput;
        public static final int et_code = R.id.et_code;
        public static final int et_confirm_password = R.id.et_confirm_password;
        public static final int et_password = R.id.et_password;
        public static final int et_phone = R.id.et_phone;
        public static final int feedback_type_list = R.id.feedback_type_list;
        public static final int forget_password_button = R.id.forget_password_button;
        public static final int huawei_login_button = R.id.huawei_login_button;
        public static final int huawei_view = R.id.huawei_view;
        public static final int iconView = R.id.iconView;
        public static final int image = R.id.image;
        public static final int image_list = R.id.image_list;
        public static final int iv_head = R.id.iv_head;
        public static final int layout_account = R.id.layout_account;
        public static final int layout_avatar_tip = R.id.layout_avatar_tip;
        public static final int layout_birthday = R.id.layout_birthday;
        public static final int layout_head = R.id.layout_head;
        public static final int layout_input = R.id.layout_input;
        public static final int layout_name = R.id.layout_name;
        public static final int layout_progress = R.id.layout_progress;
        public static final int layout_security = R.id.layout_security;
        public static final int layout_success = R.id.layout_success;
        public static final int llLoading = R.id.llLoading;
        public static final int loading_layout = R.id.loading_layout;
        public static final int loading_message = R.id.loading_message;
        /**
         * login_button and btn_login are distinct ids, and so are submit_button, submitView and
         * tv_submit.
         */
        public static final int login_button = R.id.login_button;
        public static final int passwordEdit = R.id.passwordEdit;
        public static final int password_input = R.id.password_input;
        public static final int phoneEdit = R.id.phoneEdit;
        public static final int phone_input = R.id.phone_input;
        public static final int preview_container = R.id.preview_container;
        public static final int preview_image = R.id.preview_image;
        public static final int privacy_text = R.id.privacy_text;
        public static final int progressBar = R.id.progressBar;
        public static final int progressLayout = R.id.progressLayout;
        public static final int qq_login_button = R.id.qq_login_button;
        public static final int record_content = R.id.record_content;
        public static final int record_images = R.id.record_images;
        public static final int record_time = R.id.record_time;
        public static final int register_button = R.id.register_button;
        public static final int remove_image = R.id.remove_image;
        public static final int repair_content = R.id.repair_content;
        public static final int repair_status = R.id.repair_status;
        public static final int repair_time = R.id.repair_time;
        public static final int sendCodeView = R.id.sendCodeView;
        public static final int submitView = R.id.submitView;
        public static final int submit_button = R.id.submit_button;
        public static final int third_login_layout = R.id.third_login_layout;
        public static final int third_login_section = R.id.third_login_section;
        public static final int toggle_password_button = R.id.toggle_password_button;
        public static final int tvCount = R.id.tvCount;
        public static final int tvSave = R.id.tvSave;
        public static final int tvTitle = R.id.tvTitle;
        public static final int tv_account = R.id.tv_account;
        public static final int tv_auto_renew = R.id.tv_auto_renew;
        public static final int tv_bind_status = R.id.tv_bind_status;
        public static final int tv_birthday = R.id.tv_birthday;
        public static final int tv_buy_vip_tip = R.id.tv_buy_vip_tip;
        /**
         * Same R value as Ids.CANCEL, so either constant finds the same view.
         */
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_contact = R.id.tv_contact;
        public static final int tv_expire_date = R.id.tv_expire_date;
        public static final int tv_expire_detail = R.id.tv_expire_detail;
        public static final int tv_fail_reason = R.id.tv_fail_reason;
        public static final int tv_feedback_type = R.id.tv_feedback_type;
        public static final int tv_forget = R.id.tv_forget;
        public static final int tv_get_code = R.id.tv_get_code;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_original_price = R.id.tv_original_price;
        public static final int tv_price = R.id.tv_price;
        public static final int tv_price_name = R.id.tv_price_name;
        public static final int tv_price_unit = R.id.tv_price_unit;
        public static final int tv_promotion = R.id.tv_promotion;
        public static final int tv_purchase_count = R.id.tv_purchase_count;
        public static final int tv_question_title = R.id.tv_question_title;
        public static final int tv_register = R.id.tv_register;
        public static final int tv_send = R.id.tv_send;
        public static final int tv_sex = R.id.tv_sex;
        public static final int tv_submit = R.id.tv_submit;
        /**
         * Same R value as Ids.TIP, so either constant finds the same view.
         */
        public static final int tv_tip = R.id.tv_tip;
        public static final int tv_vip_expiry = R.id.tv_vip_expiry;
        public static final int tv_vip_status = R.id.tv_vip_status;
        public static final int webView = R.id.webView;
        public static final int wechat_login_button = R.id.wechat_login_button;
        public static final int zhifubao_login_button = R.id.zhifubao_login_button;
    }

    /**
     * Layout ids for setContentView or LayoutInflater.inflate. Three fields use camelCase names
     * for snake_case resources: activityCommonWebView is activity_common_web_view,
     * activityEditUser is activity_edit_user and activityPhoneBind is activity_phone_bind. The
     * rest copy the resource name as it is.
     */
    public static class LayoutRes {
        public static final int activityCommonWebView = R.layout.activity_common_web_view;
        public static final int activityEditUser = R.layout.activity_edit_user;
        public static final int activityPhoneBind = R.layout.activity_phone_bind;
        public static final int activity_buy_vip_failed = R.layout.activity_buy_vip_failed;
        public static final int activity_buy_vip_success = R.layout.activity_buy_vip_success;
        public static final int activity_email = R.layout.activity_email;
        public static final int activity_email_login = R.layout.activity_email_login;
        public static final int activity_login = R.layout.activity_login;
        public static final int activity_new_feedback = R.layout.activity_new_feedback;
        public static final int activity_phone_forget_pwd = R.layout.activity_phone_forget_pwd;
        public static final int activity_user_info = R.layout.activity_user_info;
        public static final int dialog_bind_phone = R.layout.dialog_bind_phone;
        public static final int dialog_buy_vip_tip = R.layout.dialog_buy_vip_tip;
        public static final int dialog_login_tip = R.layout.dialog_login_tip;
        public static final int dialog_vip_expire_tip = R.layout.dialog_vip_expire_tip;
        public static final int item_add_image = R.layout.item_add_image;
        public static final int item_feedback_type = R.layout.item_feedback_type;
        public static final int item_image = R.layout.item_image;
        public static final int item_more_question = R.layout.item_more_question;
        public static final int item_record_image = R.layout.item_record_image;
        public static final int item_repair_history = R.layout.item_repair_history;
        public static final int item_repair_record = R.layout.item_repair_record;
        public static final int item_vip_price = R.layout.item_vip_price;
        public static final int item_vip_price_comparison = R.layout.item_vip_price_comparison;
    }

    /**
     * String ids, read with getString(id), or with getString(id, args) when the text holds format
     * placeholders, which only the string XML shows. Passing too few arguments for a placeholder
     * throws MissingFormatArgumentException.
     */
    public static class StringRes {
        public static final int account_invalid = R.string.account_invalid;
        public static final int auto_renew_off = R.string.auto_renew_off;
        public static final int auto_renew_on = R.string.auto_renew_on;
        public static final int bindFailed = R.string.bindFailed;
        public static final int bind_email = R.string.bind_email;
        public static final int bind_phone = R.string.bind_phone;
        public static final int buy_vip_tip = R.string.buy_vip_tip;
        public static final int camera_permission_tip = R.string.camera_permission_tip;
        public static final int code1000Error = R.string.code1000Error;
        public static final int code1010Error = R.string.code1010Error;
        public static final int contact_empty = R.string.contact_empty;
        public static final int contact_hint_domestic = R.string.contact_hint_domestic;
        public static final int contact_hint_international = R.string.contact_hint_international;
        public static final int contact_invalid = R.string.contact_invalid;
        public static final int contact_service_html = R.string.contact_service_html;
        public static final int content_empty = R.string.content_empty;
        public static final int content_too_long = R.string.content_too_long;
        public static final int content_violation = R.string.content_violation;
        public static final int currency_unit = R.string.currency_unit;
        public static final int days_count = R.string.days_count;
        public static final int email_sent_tip = R.string.email_sent_tip;
        public static final int expire_today = R.string.expire_today;
        public static final int feedback_closed = R.string.feedback_closed;
        public static final int feedback_open = R.string.feedback_open;
        public static final int get_code = R.string.get_code;
        public static final int head_check_failed = R.string.head_check_failed;
        public static final int incomplete_input = R.string.incomplete_input;
        public static final int invalidPhone = R.string.invalidPhone;
        public static final int invalidPhoneOrCode = R.string.invalidPhoneOrCode;
        public static final int invalid_email = R.string.invalid_email;
        public static final int invalid_phone_number = R.string.invalid_phone_number;
        public static final int invalid_phone_or_password = R.string.invalid_phone_or_password;
        public static final int logging_in = R.string.logging_in;
        public static final int login = R.string.login;
        public static final int login_account_error = R.string.login_account_error;
        public static final int login_and_submit = R.string.login_and_submit;
        public static final int login_cancelled = R.string.login_cancelled;
        public static final int login_failed = R.string.login_failed;
        public static final int login_input_invalid = R.string.login_input_invalid;
        public static final int login_required = R.string.login_required;
        public static final int media_permission_tip = R.string.media_permission_tip;
        /**
         * networkError and network_error are two resources with their own text, as are
         * passwordMismatch and password_mismatch, and sendingCode and sending_code, so editing one
         * leaves its twin unchanged.
         */
        public static final int networkError = R.string.networkError;
        public static final int network_error = R.string.network_error;
        public static final int no_purchase_found = R.string.no_purchase_found;
        public static final int not_bound = R.string.not_bound;
        public static final int original_price = R.string.original_price;
        public static final int passwordMismatch = R.string.passwordMismatch;
        public static final int password_mismatch = R.string.password_mismatch;
        public static final int pay_failed_reason = R.string.pay_failed_reason;
        public static final int pay_failed_unknown_reason = R.string.pay_failed_unknown_reason;
        public static final int please_agree_terms = R.string.please_agree_terms;
        public static final int promotion = R.string.promotion;
        public static final int purchase_count = R.string.purchase_count;
        public static final int purchase_feedback_content = R.string.purchase_feedback_content;
        public static final int requestCodeFailed = R.string.requestCodeFailed;
        public static final int request_failed = R.string.request_failed;
        public static final int resendCode = R.string.resendCode;
        public static final int reset_password_error_1000 = R.string.reset_password_error_1000;
        public static final int reset_password_failed = R.string.reset_password_failed;
        public static final int reset_password_success = R.string.reset_password_success;
        public static final int select_feedback_type = R.string.select_feedback_type;
        public static final int send = R.string.send;
        public static final int send_email_failed = R.string.send_email_failed;
        public static final int send_email_refused = R.string.send_email_refused;
        public static final int sending = R.string.sending;
        public static final int sendingCode = R.string.sendingCode;
        public static final int sending_code = R.string.sending_code;
        public static final int sex_female = R.string.sex_female;
        public static final int sex_male = R.string.sex_male;
        public static final int sex_not_set = R.string.sex_not_set;
        public static final int sms_code_error_1010 = R.string.sms_code_error_1010;
        public static final int sms_code_error_1101 = R.string.sms_code_error_1101;
        public static final int sms_request_failed = R.string.sms_request_failed;
        public static final int submit = R.string.submit;
        public static final int submit_failed = R.string.submit_failed;
        public static final int submit_success = R.string.submit_success;
        public static final int submitting = R.string.submitting;
        public static final int textTooLong = R.string.textTooLong;
        public static final int updateFailed = R.string.updateFailed;
        public static final int updateRejected = R.string.updateRejected;
        public static final int updateSuccess = R.string.updateSuccess;
        public static final int update_user_failed = R.string.update_user_failed;
        public static final int update_user_success = R.string.update_user_success;
        public static final int upload_failed = R.string.upload_failed;
        public static final int upload_head_failed = R.string.upload_head_failed;
        public static final int uploading = R.string.uploading;
        public static final int uploading_progress = R.string.uploading_progress;
        public static final int user_info_title = R.string.user_info_title;
        public static final int vip_expire_at = R.string.vip_expire_at;
        public static final int vip_expire_date = R.string.vip_expire_date;
        public static final int vip_expired_days = R.string.vip_expired_days;
        public static final int vip_not_active = R.string.vip_not_active;
        public static final int vip_remaining_days = R.string.vip_remaining_days;
        public static final int vip_status_not_vip = R.string.vip_status_not_vip;
        public static final int vip_status_vip = R.string.vip_status_vip;
    }

    /**
     * A style id; where a Dialog takes a theme id, this and Styles.DIALOG_THEME are two different
     * styles, tip_dialog and common_dialog.
     */
    public static class StyleRes {
        public static final int tip_dialog = R.style.tip_dialog;
    }

    /**
     * A second style holder with upper-case names; DIALOG_THEME points at common_dialog, not at
     * StyleRes.tip_dialog.
     */
    public static class Styles {
        public static final int DIALOG_THEME = R.style.common_dialog;
    }

    /**
     * Upper-case layout constants beside LayoutRes. None of these six resources appears in
     * LayoutRes, so each layout is found in only one of the two holders.
     */
    public static class Layouts {
        public static final int DEFAULT_DIALOG = R.layout.common_default_dialog;
        public static final int PERMISSION_TIP_DIALOG = R.layout.common_permission_tip_dialog;
        public static final int AD_PROGRESS_DIALOG = R.layout.common_ad_progress_dialog;
        public static final int PHOTO_SOURCE_DIALOG = R.layout.common_photo_source_dialog;
        public static final int AVATAR_TIP_DIALOG = R.layout.common_avatar_tip_dialog;
        /**
         * R.layout.activity_feedback; unlike the other activity layouts, it sits in this holder
         * and not in LayoutRes.
         */
        public static final int FEEDBACK_ACTIVITY = R.layout.activity_feedback;
    }

    /**
     * Upper-case view ids beside IdRes. CANCEL and TIP repeat IdRes.tv_cancel and IdRes.tv_tip.
     * TITLE is R.id.tv_title, a different id from IdRes.tvTitle, and the others appear only here.
     */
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
        public static final int CONTENT = R.id.ll_content;
        public static final int PICK_PHOTO = R.id.tv_pick_photo;
        public static final int TAKE_PHOTO = R.id.tv_take_photo;
        /**
         * R.id.back is a fifth back id, apart from the four in IdRes.
         */
        public static final int BACK = R.id.back;
        public static final int EMPTY = R.id.tv_empty;
        /**
         * These five constants are named in layouts by their snake_case R names, such as
         * more_questions and repair_list, not by these constant names.
         */
        public static final int MORE_QUESTIONS = R.id.more_questions;
        public static final int NEW_FEEDBACK = R.id.new_feedback;
        public static final int QUESTION_LIST = R.id.question_list;
        public static final int REFRESH_LAYOUT = R.id.refresh_layout;
        public static final int REPAIR_LIST = R.id.repair_list;
    }
}
