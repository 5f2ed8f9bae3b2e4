/*
 * Plain holder for an app_id, access_token and image_data triple, with getters, setters and a
 * toString that lists all three. No field is checked, so nulls pass through and print as null.
 */
package com.lordavia.commonapi.entiy;

import androidx.annotation.NonNull;

/**
 * 头条 bean
 */
public class ToutiaoBean {

    private static final long serialVersionUID = 1L;

    private String app_id;
    private String access_token;
    /**
     * Kept as a String; nothing here checks its format or size.
     */
    private String image_data;

    public String getAccess_token() {
        return access_token;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getImage_data() {
        return image_data;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setImage_data(String image_data) {
        this.image_data = image_data;
    }

    @Override
    @NonNull
    public String toString() {
        return "ToutiaoBean{" +
                "app_id='" + app_id + '\'' +
                ", access_token='" + access_token + '\'' +
                ", image_data='" + image_data + '\'' +
                '}';
    }
}
