/*
 * A modal prompt for a non-VIP user that offers to buy membership or, unless hideAd is set, to
 * watch an ad. showIfNeeded is the entry point: for a user who is already VIP it calls
 * onAlreadyVip and shows nothing. onCreate inflates the layout, binds the views and wires the
 * clicks. show() makes the dialog non-cancelable and re-applies the ad button's visibility. Buying
 * opens VipActivity when the user is logged in and the registration screen otherwise.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ad.AdBaseActivity;
import com.video.zhizuo.ruanjian.util.UserManager;

/**
 * 开通会员弹窗
 *
 */
public class VipDialog extends Dialog {


    private QMUIAlphaImageButton buyButton;
    private QMUIAlphaImageButton showAdButton;
    private ImageView closeButton;

    /**
     * When true, the watch-ad button is set to GONE in bindViews.
     */
    private final boolean hideAd;

    public VipDialogListener listener;


    public VipDialog(Context context, VipDialogListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    private void setListeners() {
        showAdButton.setOnClickListener(this::onShowAdClick);
        buyButton.setOnClickListener(this::onBuyClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void bindViews() {
        buyButton = findViewById(R.id.buy);
        showAdButton = findViewById(R.id.showAd);
        closeButton = findViewById(R.id.close);
        if (hideAd) {
            showAdButton.setVisibility(View.GONE);
        } else {
            showAdButton.setVisibility(View.VISIBLE);
        }
    }

    private void onShowAdClick(View view) {
        if (listener != null) listener.onAdWatched();
        // Stores the current time in milliseconds in a static field of AdBaseActivity, which other
        // code can read.
        AdBaseActivity.lastAdShownTime = System.currentTimeMillis();
        this.dismiss();
    }

    private void onBuyClick(View view) {
        if (UserManager.getInstance().isLoggedIn()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.start(getContext(), true);
        }
        dismiss();
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }

    public static void showIfNeeded(Context context, VipDialogListener listener, boolean hideAd) {
        // VIP users never see the dialog; the listener is told through onAlreadyVip instead.
        if (UserManager.getInstance().isVip()) listener.onAlreadyVip();
        else {
            VipDialog dialog = new VipDialog(context, listener, hideAd);
            dialog.show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        bindViews();
        setListeners();
    }

    @Override
    public void show() {
        super.show();
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        bindViews();
    }
}
