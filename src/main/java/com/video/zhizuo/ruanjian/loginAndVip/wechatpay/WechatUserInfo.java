/*
 * Public fields read directly with no accessors: errcode, openid and nickname.
 */
package com.video.zhizuo.ruanjian.loginAndVip.wechatpay;

/**
 * 微信用户信息，出错时 errcode 不为空
 */
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
