/*
 * A promotion record that can be stored with Java serialization. It holds an id, expiry and open
 * times, a flag for whether discounts apply, and an Event with the countdown length and the
 * VipProducts on offer. Every class reachable from it (Event, VipProducts, VipPrice) implements
 * Serializable, because serializing a Discount fails on any field whose class does not.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * A promotion kept on the device: its product and how long it runs (total_time -1: no countdown).
 */
public class Discount implements Serializable {
    /**
     * Fixed at 1L: changing it makes files written before unreadable, and FileUtils.readObject
     * then answers null.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private long expireDate;
    private long openDiscountTime;
    private boolean hasDiscounts;
    private Event event;

    public String getId() {
        return id;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public void setOpenDiscountTime(long openDiscountTime) {
        this.openDiscountTime = openDiscountTime;
    }

    public void setHasDiscounts(boolean hasDiscounts) {
        this.hasDiscounts = hasDiscounts;
    }

    public Event getEvent() {
        return event;
    }

    public static class Event implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The getter returns the stored number unchanged, so any check for the no-countdown value
         * is left to the caller.
         */
        private long total_time;
        private VipProducts vipProducts;

        public long getTotal_time() {
            return total_time;
        }

        public VipProducts getVipProducts() {
            return vipProducts;
        }
    }
}
