/*
 * Describes one payment order to chase: order id, the game side's extra data, creation and payment
 * times, uuid, channel, price and a notified flag. Its setters return the same object so calls can
 * be chained, and the nested Builder starts text fields as empty strings instead of null.
 * Builder.build copies every builder field into a fresh instance through those setters.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

public class OrderChase implements Serializable {

    //订单号
    private String orderId;

    //cp方扩展字段
    private String extInfo;

    //订单生成时间
    private String createTime;

    //订单支付时间
    private String orderTime;

    private String uuid;

    private String channel;
    //价格
    private String price;

    /**
     * Defaults to false; toString leaves it out, so two orders that differ only here print the
     * same.
     */
    private boolean notified;

    public String getChannel() {
        return channel;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPrice() {
        return price;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isNotified() {
        return notified;
    }

    /**
     * Each setter returns this, so for example new OrderChase().setOrderId(a).setPrice(b)
     * configures one object in a single expression.
     */
    public OrderChase setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public OrderChase setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public OrderChase setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    public OrderChase setNotified(boolean notified) {
        this.notified = notified;
        return this;
    }

    public OrderChase setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public OrderChase setOrderTime(String orderTime) {
        this.orderTime = orderTime;
        return this;
    }

    public OrderChase setPrice(String price) {
        this.price = price;
        return this;
    }

    public OrderChase setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * Wraps each value in single quotes, so a null field prints as 'null' while an empty one
     * prints as ''.
     */
    @Override
    public String toString() {
        return "OrderChase{" +
                "orderId='" + orderId + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", createTime='" + createTime + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", uuid='" + uuid + '\'' +
                ", channel='" + channel + '\'' +
                ", price='" + price + '\'' +
                '}';
    }

    /**
     * Collects values before creating the order; orderId and orderTime have no with-method, so a
     * built order always carries empty strings for them.
     */
    public static class Builder {
        private String orderId = "";
        private String extInfo = "";
        private String createTime = "";
        private String orderTime = "";
        private String uuid = "";
        private String channel = "";
        /**
         * The only field without a default, so price stays null unless withPrice is called.
         */
        private String price;
        private boolean notified = false;

        public Builder() {
        }

        public Builder withChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder withCreateTime(String createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder withExtInfo(String extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public Builder withPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder withUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        /**
         * Creates a new OrderChase on each call, so one Builder can produce several independent
         * orders with the same values.
         */
        public OrderChase build() {
            OrderChase orderChase = new OrderChase();
            orderChase.setExtInfo(this.extInfo);
            orderChase.setCreateTime(this.createTime);
            orderChase.setOrderId(this.orderId);
            orderChase.setOrderTime(this.orderTime);
            orderChase.setUuid(this.uuid);
            orderChase.setNotified(this.notified);
            orderChase.setChannel(this.channel);
            orderChase.setPrice(this.price);

            return orderChase;
        }
    }
}
