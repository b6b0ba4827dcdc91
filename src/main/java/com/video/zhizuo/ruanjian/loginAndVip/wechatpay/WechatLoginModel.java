package com.video.zhizuo.ruanjian.loginAndVip.wechatpay;

/**
 * 微信 code 换取的 access_token
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
