package com.video.zhizuo.ruanjian.loginAndVip.wechatpay;

/**
 * 下单结果：ret 为 0 时是 prepay_id，否则是错误信息
 */
public interface OnRequestListener {
    void onCallback(int ret, String prepayIdOrMessage);
}
