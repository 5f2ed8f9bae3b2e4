/*
 * Collects the settings the common API layer needs: application ID, key pair, channel, version
 * name and code, an SSO flag, head and feedback bucket URL prefixes for two storage providers, and
 * a map of named token sources. Instances come only from the nested Build. create(applicationId)
 * makes a blank config, each fluent setter writes straight into it, and build() checks the
 * required fields before handing back that same object. After building, the outer class offers
 * getters only, but getAppBaseBosUrlMap returns the stored map itself.
 */
package com.lordavia.commonapi.entiy;

import android.text.TextUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class CommonAPIConfig {
    private static final long serialVersionUID = 1L;

    private String applicationId;
    /**
     * appKey和secretKey
     */
    private String mAppKey;
    private String mSecretKey;

    /**
     * 百度Bos桶前缀地址
     */
    private String baiduHeadBaseBosUrl;
    /**
     * 百度Bos桶前缀地址-反馈
     */
    private String baiduFeedbackBaseBosUrl;

    /**
     *  华为Bos桶前缀地址
     */
    private String huaweiHeadBaseBosUrl;
    /**
     * 华为Bos桶前缀地址-反馈
     */
    private String huaweiFeedbackBaseBosUrl;

    // 开通Bos服务的App的地址
    private Map<String, IGetAppBaseBosUrlObservable> appBaseBosUrlMap = new HashMap<>();

    /**
     * Defaults to true, so SSO stays on unless setSSO(false) is called before build().
     */
    private boolean isSSO = true;

    /**
     * App的渠道
     */
    private String channel;

    /**
     * App的版本号
     */
    private String version;

    /**
     * App的版本code
     */
    private int versionCode = 0;

    /**
     * Private so that the only way to get an instance is Build.create followed by build(), which
     * runs the required-field checks.
     */
    private CommonAPIConfig(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * 开通Bos服务的App的地址
     */
    public Map<String, IGetAppBaseBosUrlObservable> getAppBaseBosUrlMap() {
        // Returns the field itself, so entries a caller puts here change this config directly.
        return appBaseBosUrlMap;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getBaiduFeedbackBaseBosUrl() {
        return baiduFeedbackBaseBosUrl;
    }

    public String getBaiduHeadBaseBosUrl() {
        return baiduHeadBaseBosUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getHuaweiFeedbackBaseBosUrl() {
        return huaweiFeedbackBaseBosUrl;
    }

    public String getHuaweiHeadBaseBosUrl() {
        return huaweiHeadBaseBosUrl;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public boolean isSSO() {
        return isSSO;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Fluent builder that mutates a single CommonAPIConfig and returns this from every setter so
     * calls chain. There is no reset, so calling build() twice returns the same object, including
     * any changes made between the calls.
     */
    public static class Build {

        private final CommonAPIConfig commonAPIConfig;

        private Build(String applicationId) {
            commonAPIConfig = new CommonAPIConfig(applicationId);
        }

        public static Build create(String applicationId) {
            return new Build(applicationId);
        }

        /**
         * Checks applicationId, appKey, secretKey, channel and version in that order, then
         * versionCode. It throws RuntimeException at the first string that is null or empty, or if
         * versionCode is exactly 0. The bucket URLs, the app map and SSO are optional. Example: if
         * setVersionCode is never called, build fails even when everything else is set; a negative
         * code such as -1 passes.
         */
        public CommonAPIConfig build() {
            if (TextUtils.isEmpty(commonAPIConfig.applicationId)) {
                throw new RuntimeException("CommonAPIConfig 配置出错，applicationId 不能为空");
            }
            if (TextUtils.isEmpty(commonAPIConfig.mAppKey)) {
                throw new RuntimeException("CommonAPIConfig 配置出错，mAppKey 不能为空");
            }
            if (TextUtils.isEmpty(commonAPIConfig.mSecretKey)) {
                throw new RuntimeException("CommonAPIConfig 配置出错，mSecretKey 不能为空");
            }
            if (TextUtils.isEmpty(commonAPIConfig.channel)) {
                throw new RuntimeException("CommonAPIConfig 配置出错，channel(渠道) 不能为空");
            }
            if (TextUtils.isEmpty(commonAPIConfig.version)) {
                throw new RuntimeException("CommonAPIConfig 配置出错，version（版本号） 不能为空");
            }
            if (commonAPIConfig.versionCode == 0) {
                throw new RuntimeException("CommonAPIConfig 配置出错，versionCode（版本号） 未设置");
            }
            return commonAPIConfig;
        }

        /**
         * Sets the head and feedback prefixes together, so passing null for one clears it even if
         * it was set earlier.
         */
        public Build setBaiduBaseBosUrl(String headBaseBosUrl, String feedbackBaseBosUrl) {
            commonAPIConfig.baiduHeadBaseBosUrl = headBaseBosUrl;
            commonAPIConfig.baiduFeedbackBaseBosUrl = feedbackBaseBosUrl;
            return this;
        }

        public Build setHuaweiBaseBosUrl(String headBaseBosUrl, String feedbackBaseBosUrl) {
            commonAPIConfig.huaweiHeadBaseBosUrl = headBaseBosUrl;
            commonAPIConfig.huaweiFeedbackBaseBosUrl = feedbackBaseBosUrl;
            return this;
        }

        /**
         * Stores by appName in a HashMap, so a second call with the same name replaces the earlier
         * source.
         */
        public Build addAppBaseBosUrl(String appName, IGetAppBaseBosUrlObservable baseUrlObservable) {
            commonAPIConfig.appBaseBosUrlMap.put(appName, baseUrlObservable);
            return this;
        }

        /**
         * Both values are required by build(); an empty secretKey fails there even when appKey is
         * set.
         */
        public Build setAppKey(String appKey, String secretKey) {
            commonAPIConfig.mAppKey = appKey;
            commonAPIConfig.mSecretKey = secretKey;
            return this;
        }

        public Build setAppChannel(String channel) {
            commonAPIConfig.channel = channel;
            return this;
        }

        public Build setSSO(boolean SSO) {
            commonAPIConfig.isSSO = SSO;
            return this;
        }

        public Build setVersion(String version) {
            commonAPIConfig.version = version;
            return this;
        }

        public Build setVersionCode(int versionCode) {
            commonAPIConfig.versionCode = versionCode;
            return this;
        }
    }


    /**
     * Supplies an Observable that emits a BaiduToken for each registered app name. Nothing in this
     * class calls getObservable; it only stores the sources.
     */
    public interface IGetAppBaseBosUrlObservable {
        Observable<BaiduToken> getObservable();
    }
}
