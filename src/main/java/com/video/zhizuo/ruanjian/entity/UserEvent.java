/*
 * Empty event; MineFragment refreshes the shown user name whenever one is delivered.
 */
package com.video.zhizuo.ruanjian.entity;

public final class UserEvent {}
