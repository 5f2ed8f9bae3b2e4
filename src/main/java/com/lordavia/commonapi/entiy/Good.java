/*
 * An order line built on the device: there are only setters, so a caller sets the product id
 * through a GoodId and sets the count.
 */
package com.lordavia.commonapi.entiy;

/**
 * One line of an order: a product and how many.
 */
public class Good {
    private GoodId goods;
    private int goods_count;

    public void setGoods(GoodId goods) {
        this.goods = goods;
    }

    public void setGoods_count(int goods_count) {
        this.goods_count = goods_count;
    }

    /**
     * The id sits in its own object, so the product is a nested object holding the id, not a bare
     * string.
     */
    public static class GoodId {
        private String id;

        public void setId(String id) {
            this.id = id;
        }
    }
}
