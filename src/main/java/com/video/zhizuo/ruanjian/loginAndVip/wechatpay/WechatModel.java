/*
 * Immutable order data for a WeChat Pay request; WechatPayTools maps orderNo to out_trade_no,
 * price to total_fee, body to body, packageName to attach and notifyUrl to notify_url.
 */
package com.video.zhizuo.ruanjian.loginAndVip.wechatpay;

/**
 * 微信支付订单，price 以分为单位
 */
public class WechatModel {

    private final String orderNo;
    /**
     * A string of whole fen, e.g. 9.90 yuan is passed as 990.
     */
    private final String price;
    private final String body;
    private final String packageName;
    private final String notifyUrl;

    public WechatModel(String orderNo, String price, String body, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.price = price;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrice() {
        return price;
    }

    public String getBody() {
        return body;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
