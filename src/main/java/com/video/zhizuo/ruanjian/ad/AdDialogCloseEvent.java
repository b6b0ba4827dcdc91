package com.video.zhizuo.ruanjian.ad;

/**
 * 插屏广告未展示时发出的事件
 */
public class AdDialogCloseEvent {
}
