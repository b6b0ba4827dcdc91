/*
 * Holds one ad-configuration response: a status code, a message, two int flags (closeAd, vacation)
 * and a string-to-string map in obj, set and read through plain accessors with no validation.
 */
package com.video.zhizuo.ruanjian.loginAndVip.model;

import java.util.Map;

/**
 * Description:广告配置
 */
public class AdConfigModel {

    /**
     * 200 is the same success value that the login and password screens compare ApiModel codes
     * against, though they write it as a literal.
     */
    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;
    public static final int ERRORCODE = 0;


    /**
     * Stays 0 until set, which equals ERRORCODE, so an object that was never filled reads as an
     * error.
     */
    private int code;
    private String msg;
    private int closeAd;
    private int vacation;
    private Map<String, String> obj;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
