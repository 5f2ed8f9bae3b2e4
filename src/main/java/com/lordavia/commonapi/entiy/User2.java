/*
 * Holds a server-side user profile: identity and contact fields, login way, remaining VIP days and
 * expiry, a service token, subscription and payment state, profile details and an optional
 * Campaign poster. Every field is mutable through its getter and setter, with no checks.
 * login_way, pay_method and subscribe_status hold plain ints; nothing ties them to the LOGIN_WAY_,
 * PAY_METHOD_ and SUB_STATUS_ constants. The static getHeadImgLocalName builds a timestamped local
 * file name for a head image, and toString prints a subset of the fields.
 */
package com.lordavia.commonapi.entiy;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器用户的信息
 */
public class User2 implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 本地默认值
     */
    public final static String LOCAL_DEFAULT_USER_ID = "local";

    // 登录方式
    public static final int LOGIN_WAY_PHONE = -1;
    /**
     * Same values as LoginingInfo's TYPE_ constants, so a login type can be stored in login_way
     * without conversion.
     */
    public static final int LOGIN_WAY_QQ = 0;
    public static final int LOGIN_WAY_WECHAT = 1;
    public static final int LOGIN_WAY_ZHIFUBAO = 2;
    public static final int LOGIN_WAY_EMAIL = 3;
    public static final int LOGIN_WAY_HUAWEI = 4;

    // 支付方式
    public static final int PAY_METHOD_HUAWEI = 1;
    /**
     * Each provider has a one-time code and a subscription code right after it: 1/2, 3/4 and 5/6,
     * with the odd number for one-time payment. None of them is 0, so an unset pay_method matches
     * no constant.
     */
    public static final int PAY_METHOD_SUB_HUAWEI = 2;
    public static final int PAY_METHOD_ZFB = 3;
    public static final int PAY_METHOD_SUB_ZFB = 4;
    public static final int PAY_METHOD_WECHAT = 5;
    public static final int PAY_METHOD_SUB_WECHAT = 6;

    // 订阅状态
    public static final int SUB_STATUS_not = 0;
    /**
     * SUB_STATUS_not is 0, the same as the default of subscribe_status before it is set.
     */
    public static final int SUB_STATUS_vip = 1;
    public static final int SUB_STATUS_DEDUCTIONS_PERIOD = 2;
    public static final int SUB_STATUS_BUCKLING_FAILURE = 3;

    private String id;
    private boolean first_login;
    /**
     * Free-form extra values; null until setOther_data, and the getter returns the stored map
     * itself.
     */
    private HashMap<String, Object> other_data;
    private boolean oauth_is_bound;
    private String device_id;
    private String account;
    private String mobile;
    private String email;
    private String other_account;
    private int login_way;
    /**
     * Defaults to 0. vip is a separate flag, and nothing here keeps the two consistent.
     */
    private int valid_days=0; // 剩余VIP天数
    private String expired_at;
    private String user_token; // user服务器颁发的服务token
    private String token_expired; //服务token过期类型
    private String activate;
    private Campaign campaign; // 海报
    private Date created_at;
    private Date updated_at;

    private String e_name;
    private int e_sex;
    private String e_birthday; // 出生日期
    private String head_portrait;
    private String latest_product_id; // 最新购买的产品ID
    private int pay_method; // 最新支付方式
    private int subscribe_status; // 最新订阅状态
    private String user_login_time; // 用户登录时间
    private String e_image;

    private String e_image_type=null;
    /**
     * Not derived from subscribe_status, valid_days or expired_at; only setVip changes it.
     */
    private boolean vip = false;
    private int e_integral;

    /**
     * Poster data: expired_at here is a long, while the outer class keeps its expired_at as a
     * String. The OPEN_ACTION_ constants are string prefixes; nothing in Campaign compares openUrl
     * against them.
     */
    public static class Campaign implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 跳转到活动
         */
        public static final String OPEN_ACTION_ACTIVITY = "activity://";
        /**
         * 跳转到网页
         */
        public static final String OPEN_ACTION_HTTP = "http://";
        /**
         * 过期时间
         */
        private long expired_at;
        private String imgUrl;
        private String openUrl;

        private Map<String, String> params;

        public long getExpired_at() {
            return expired_at;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getOpenUrl() {
            return openUrl;
        }

        public void setExpired_at(long expired_at) {
            this.expired_at = expired_at;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setOpenUrl(String openUrl) {
            this.openUrl = openUrl;
        }
    }

    /**
     * Joins "user_head_", the current time in milliseconds and the part of pathHead after its last
     * File.separator. Example: "/a/b/head.png" at time 1000 gives "user_head_1000_head.png". A
     * path with no separator makes lastIndexOf return -1, so the whole string is kept. A null
     * pathHead throws NullPointerException.
     */
    public static String getHeadImgLocalName(String userId, String pathHead) {
        return "user_head_" + System.currentTimeMillis() + "_" + pathHead.substring(pathHead.lastIndexOf(File.separator) + 1);
    }

    public String getAccount() {
        return account;
    }

    public String getActivate() {
        return activate;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getE_birthday() {
        return e_birthday;
    }

    public String getE_image() {
        return e_image;
    }

    public String getE_image_type() {
        return e_image_type;
    }


    public int getE_integral() {
        return e_integral;
    }

    public String getE_name() {
        return e_name;
    }

    public int getE_sex() {
        return e_sex;
    }

    public String getEmail() {
        return email;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public String getId() {
        return id;
    }

    public String getLatest_product_id() {
        return latest_product_id;
    }

    public int getLogin_way() {
        return login_way;
    }

    public String getMobile() {
        return mobile;
    }


    public String getOther_account() {
        return other_account;
    }

    /**
     * Returns the stored map itself, so changes made through it affect this user.
     */
    public HashMap<String, Object> getOther_data() {
        return other_data;
    }

    public int getPay_method() {
        return pay_method;
    }

    public int getSubscribe_status() {
        return subscribe_status;
    }

    public String getToken_expired() {
        return token_expired;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public String getUser_login_time() {
        return user_login_time;
    }

    public String getUser_token() {
        return user_token;
    }

    public int getValid_days() {
        return valid_days;
    }

    public boolean isFirst_login() {
        return first_login;
    }

    public boolean isOauth_is_bound() {
        return oauth_is_bound;
    }

    public boolean isVip() {
        return vip;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setActivate(String activate) {
        this.activate = activate;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setE_birthday(String e_birthday) {
        this.e_birthday = e_birthday;
    }

    public void setE_image(String e_image) {
        this.e_image = e_image;
    }

    public void setE_image_type(String e_image_type) {
        this.e_image_type = e_image_type;
    }


    public void setE_integral(int e_integral) {
        this.e_integral = e_integral;
    }

    public void setE_name(String e_name) {
        this.e_name = e_name;
    }

    public void setE_sex(int e_sex) {
        this.e_sex = e_sex;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    public void setFirst_login(boolean first_login) {
        this.first_login = first_login;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatest_product_id(String latest_product_id) {
        this.latest_product_id = latest_product_id;
    }

    public void setLogin_way(int login_way) {
        this.login_way = login_way;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOauth_is_bound(boolean oauth_is_bound) {
        this.oauth_is_bound = oauth_is_bound;
    }

    public void setOther_account(String other_account) {
        this.other_account = other_account;
    }

    public void setOther_data(HashMap<String, Object> other_data) {
        this.other_data = other_data;
    }

    public void setPay_method(int pay_method) {
        this.pay_method = pay_method;
    }

    public void setSubscribe_status(int subscribe_status) {
        this.subscribe_status = subscribe_status;
    }

    public void setToken_expired(String token_expired) {
        this.token_expired = token_expired;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_login_time(String user_login_time) {
        this.user_login_time = user_login_time;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }


    public void setValid_days(int valid_days) {
        this.valid_days = valid_days;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    @NonNull
    public String toString() {
        // Prints only id, account, image, name, sex, birthday, timestamps, user_token, e_integral
        // and the bound flag, under the label User. e_sex is wrapped in quotes even though it is
        // an int.
        return "User{" +
                "id=" + id +
                ", account='" + account + '\'' +
                ", e_image='" + e_image + '\'' +
                ", e_name='" + e_name + '\'' +
                ", e_sex='" + e_sex + '\'' +
                ", e_birthday='" + e_birthday + '\'' +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", user_token='" + user_token + '\'' +
                ", e_integral=" + e_integral +
                ", isOauth_is_bound=" + isOauth_is_bound() +
                '}';
    }
}
