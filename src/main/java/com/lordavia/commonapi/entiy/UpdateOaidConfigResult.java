/*
 * Holds an update-check result: the needUpdate flag, the target version_code and a download_url.
 * Until set, needUpdate is false, version_code is 0 and download_url is null. The class only
 * stores and prints these values.
 */
package com.lordavia.commonapi.entiy;

import androidx.annotation.NonNull;

/**
 * 升级Oaid服务结果
 */
public class UpdateOaidConfigResult {

    private boolean needUpdate;
    private int version_code;
    private String download_url;

    public String getDownload_url() {
        return download_url;
    }

    public int getVersion_code() {
        return version_code;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    @Override
    @NonNull
    public String toString() {
        return "UpdateOaidConfigResult{" +
                "needUpdate=" + needUpdate +
                ", version_code=" + version_code +
                ", download_url='" + download_url + '\'' +
                '}';
    }
}
