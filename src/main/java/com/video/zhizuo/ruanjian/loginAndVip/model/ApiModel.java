/*
 * Plain holder for an account API reply: code, msg and the User carried in obj, each with a getter
 * and a setter.
 */
package com.video.zhizuo.ruanjian.loginAndVip.model;

/**
 * Description:账号接口返回
 */
public class ApiModel {

    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(User obj) {
        this.obj = obj;
    }
}
