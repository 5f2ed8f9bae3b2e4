/*
 * Wraps the server's VIP product list; it is Serializable so a Discount.Event can hold and store
 * it.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;
import java.util.List;

public class VipProducts implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<VipPrice> vip_products;

    public List<VipPrice> getVip_products() {
        return vip_products;
    }
}
