/*
 * A VIP product as the server describes it, Serializable so it can be stored inside a Discount.
 * Most values are read-only. is_promotion_restrict and the three show strings have setters, so the
 * device can change them after loading.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * A VIP product as the server sells it; prices in cents, validity in days (0 or less never
 * expires). The show fields hold the store's own price strings on a store build.
 */
public class VipPrice implements Serializable {
    private static final long serialVersionUID = 1L;
    private String commodity_id;
    private String name;
    /**
     * An int count of cents: 1999 is 19.99 in the currency unit, and original_price uses the same
     * scale.
     */
    private int price;
    private int original_price;
    /**
     * A count of days; validity_period_by_month is a separate value and is not derived from this
     * one.
     */
    private int validity_period;
    private int validity_period_by_month;
    private int preferential;
    private boolean is_promotion;
    private boolean is_promotion_restrict;
    private boolean is_subscription;
    /**
     * The product id in the store's own catalogue, kept apart from commodity_id.
     */
    private String huawei_product_id;
    /**
     * These three are null unless they are filled or set, so a screen that shows them needs a
     * fallback to price and original_price.
     */
    private String showPrice;
    private String showOriginalPrice;
    private String showUnit;

    public String getCommodity_id() {
        return commodity_id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public int getValidity_period() {
        return validity_period;
    }

    public int getValidity_period_by_month() {
        return validity_period_by_month;
    }

    public int getPreferential() {
        return preferential;
    }

    public boolean isIs_promotion() {
        return is_promotion;
    }

    public boolean isIs_promotion_restrict() {
        return is_promotion_restrict;
    }

    public void setIs_promotion_restrict(boolean is_promotion_restrict) {
        this.is_promotion_restrict = is_promotion_restrict;
    }

    public boolean isIs_subscription() {
        return is_subscription;
    }

    public String getHuawei_product_id() {
        return huawei_product_id;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public String getShowOriginalPrice() {
        return showOriginalPrice;
    }

    public void setShowOriginalPrice(String showOriginalPrice) {
        this.showOriginalPrice = showOriginalPrice;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }
}
