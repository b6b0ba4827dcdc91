package com.video.zhizuo.ruanjian.wxapi;

/**
 * 微信支付结果回调；会员开通以后台订单状态为准，这里只关闭页面
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
