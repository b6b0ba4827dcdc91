/*
 * Base for the app's activities: onCreate runs a fixed sequence of optional translucent status
 * bar, setContentView with the subclass layout, ButterKnife binding, top bar setup and initViews,
 * and onResume calls refresh each time the screen returns. It also owns at most one loading dialog
 * and short-lived colored popup tips, and unregisters from EventBus on destroy if a subclass
 * registered.
 */
package com.video.zhizuo.ruanjian.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * 基类 Activity
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected AppCompatActivity activity;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initTopBar() {
    }

    protected boolean isNeedTopBar() {
        return true;
    }

    public boolean isImmersive() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected void refresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity is set before super.onCreate so code run during the super call can already use
        // it.
        activity = this;
        super.onCreate(savedInstanceState);
        if (isImmersive()) {
            QMUIStatusBarHelper.translucent(this);
        }
        setContentView(getLayoutId());
        // Binding must follow setContentView, since ButterKnife looks up views in the layout that
        // was just set.
        ButterKnife.bind(this);
        if (isNeedTopBar()) {
            initTopBar();
        }
        // initViews runs last, after views are bound and the top bar is set up.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the loading dialog here keeps it from outliving the activity's window.
        hideLoading();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void showLoading(String msg) {
        // Any earlier dialog is dismissed first, so only one loading dialog is held at a time.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void showTip(View anchor, String msg) {
        showColoredTip(anchor, msg, 0xCC333333);
    }

    public void showWarningTip(View anchor, String msg) {
        showColoredTip(anchor, msg, 0xEEFF9800);
    }

    public void showErrorTip(View anchor, String msg) {
        showColoredTip(anchor, msg, 0xEEF44336);
    }

    private void showColoredTip(View anchor, String msg, int color) {
        // A null anchor or a finishing activity shows nothing.
        if (anchor == null || isFinishing()) {
            return;
        }
        TextView textView = new TextView(this);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(color);
        // 12 dp of horizontal and 6 dp of vertical padding converted to pixels, e.g. density 2.0
        // gives 24 px and 12 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        final PopupWindow popupWindow = new PopupWindow(textView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(anchor);
        // The popup closes itself after 2000 ms; the check skips the dismiss if it is already gone
        // or the activity was destroyed in between.
        anchor.postDelayed(() -> {
            if (popupWindow.isShowing() && !isDestroyed()) {
                popupWindow.dismiss();
            }
        }, 2000);
    }
}
