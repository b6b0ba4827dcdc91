package com.video.zhizuo.ruanjian.ad;

/**
 * 广告关闭事件
 */
public class AdCloseEvent {
}
