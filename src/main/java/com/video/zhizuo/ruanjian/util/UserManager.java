/*
 * Keeps the logged-in user in memory and mirrors it as Gson JSON in a private SharedPreferences
 * file, so the login survives restarts. init must run before any reads, because getCurUser,
 * isLoggedIn and isVip only look at the in-memory copy. saveUser and logout change memory first,
 * then write to disk asynchronously with apply.
 */
package com.video.zhizuo.ruanjian.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.video.zhizuo.ruanjian.App;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;

/**
 * 当前登录用户，保存在 SharedPreferences 中
 */
public class UserManager {

    private static final String PREFS_NAME = "user";
    private static final String KEY_USER = "curUser";
    private static final UserManager instance = new UserManager();

    private final Gson gson = new Gson();
    private User curUser;

    public static UserManager getInstance() {
        return instance;
    }

    public void init() {
        String json = prefs().getString(KEY_USER, null);
        curUser = json == null ? null : gson.fromJson(json, User.class);
    }

    public void saveUser(User user) {
        curUser = user;
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public User getCurUser() {
        return curUser;
    }

    public boolean isLoggedIn() {
        return curUser != null;
    }

    public boolean isVip() {
        // A user counts as VIP only when isVip is exactly 1; with no user the answer is false.
        return curUser != null && curUser.getIsVip() == 1;
    }

    public void logout() {
        curUser = null;
        prefs().edit().remove(KEY_USER).apply();
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
