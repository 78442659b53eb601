/*
 * Mutable holder of one purchase (product id and name, order id and price) that is handed to
 * IPay.pay; every field starts null and changes only through its setter.
 */
package com.lordalia.pay.virtual;

public class PayParams {
    private String productId;
    private String productName;
    private String orderId;
    /**
     * Price is kept as text, and nothing here parses or checks it.
     */
    private String price;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
