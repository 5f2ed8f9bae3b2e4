/*
 * Read-only holder: both values are filled from outside and returned unchanged, and this class
 * never sets or checks them.
 */
package com.lordavia.commonapi.entiy;

/**
 * An order the server created: its number and the channel's signed payment string.
 */
public class OrderInfo {
    private String order_id;
    private String pay_info;

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_info() {
        return pay_info;
    }
}
