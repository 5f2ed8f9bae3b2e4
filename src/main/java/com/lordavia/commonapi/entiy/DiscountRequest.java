/*
 * Carries usage and VIP data for a discount request. setRecord loads the use count and the last
 * and current use times from the preference keys KEY_USE_COUNT, KEY_LAST_USE_TIME and
 * KEY_CURRENT_USE_TIME, and the day from DateUtil. repTiming, isVip and vipExpire are set only
 * through their own setters. Until setRecord or the matching setters run, the numeric fields hold
 * their zero defaults.
 */
package com.lordavia.commonapi.entiy;

import com.lordavia.commonapi.util.PreferenceUtil;
import com.lordavia.commonapi.util.DateUtil;

/**
 * 折扣请求
 */
public class DiscountRequest {

    private int useCount;
    private long lastUseTime;
    private long currentUseTime;
    private int day;
    private String repTiming;

    // VIP
    private boolean isVip;
    private String vipExpire;


    /**
     * Overwrites whatever the four setters stored earlier. Manual adjustments must therefore be
     * made after this call, not before.
     */
    public void setRecord() {
        setUseCount(PreferenceUtil.getInstance().getInt("KEY_USE_COUNT"));
        setLastUseTime(PreferenceUtil.getInstance().getLong("KEY_LAST_USE_TIME"));
        setCurrentUseTime(PreferenceUtil.getInstance().getLong("KEY_CURRENT_USE_TIME"));
        setDay(DateUtil.getInstance().getDay());
    }

    public long getCurrentUseTime() {
        return currentUseTime;
    }

    public int getDay() {
        return day;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public String getRepTiming() {
        return repTiming;
    }

    public int getUseCount() {
        return useCount;
    }

    public String getVipExpire() {
        return vipExpire;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setCurrentUseTime(long currentUseTime) {
        this.currentUseTime = currentUseTime;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public void setRepTiming(String repTiming) {
        this.repTiming = repTiming;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setVipExpire(String vipExpire) {
        this.vipExpire = vipExpire;
    }
}
