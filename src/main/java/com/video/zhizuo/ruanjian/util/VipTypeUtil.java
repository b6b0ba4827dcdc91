/*
 * Converts VIP goods names from VipGoodsModel to the string codes 0, 1 and 2, and back again.
 */
package com.video.zhizuo.ruanjian.util;

import com.video.zhizuo.ruanjian.loginAndVip.model.VipGoodsModel;

/**
 * 会员类型：0 永久会员，1 年度会员，2 月度会员
 */
public class VipTypeUtil {

    public static String getVipTypeCode(String name) {
        if (VipGoodsModel.FOREVER_VIP.equals(name)) {
            return "0";
        } else if (VipGoodsModel.YEAR_VIP.equals(name)) {
            return "1";
        } else if (VipGoodsModel.MONTH_VIP.equals(name)) {
            return "2";
        }
        // Unknown or null input gives an empty string in both directions.
        return "";
    }

    public static String getVipTypeName(String code) {
        if ("0".equals(code)) {
            return VipGoodsModel.FOREVER_VIP;
        } else if ("1".equals(code)) {
            return VipGoodsModel.YEAR_VIP;
        } else if ("2".equals(code)) {
            return VipGoodsModel.MONTH_VIP;
        }
        return "";
    }
}
