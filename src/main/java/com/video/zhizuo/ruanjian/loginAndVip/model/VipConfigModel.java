/*
 * Holder for the VIP price reply: code, msg and the list of VipGoodsModel offers in obj, each
 * readable and settable.
 */
package com.video.zhizuo.ruanjian.loginAndVip.model;

import java.util.List;

/**
 * Description:会员价格
 */
public class VipConfigModel {

    private int code;
    private String msg;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(List<VipGoodsModel> obj) {
        this.obj = obj;
    }
}
