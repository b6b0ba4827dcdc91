/*
 * Shows three VIP plans, loads their prices from the server, and runs a purchase. Tapping the open
 * button turns the selected plan's price into an amount and starts a WeChat Pay unified order; a
 * zero result then sends api/updateVip with the same order number. curVipType holds the selected
 * plan name and keys the price lookup, the payment description and the vipType sent to the server.
 * retryCount is shared with UpdateVipCallback and UpdateVipErrorCallback, which decrement it and
 * repost updateVip after a second.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;
import com.video.zhizuo.ruanjian.App;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.activity.PrivacyActivity;
import com.video.zhizuo.ruanjian.base.BaseActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;
import com.video.zhizuo.ruanjian.loginAndVip.model.ApiModel;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;
import com.video.zhizuo.ruanjian.loginAndVip.model.VipConfigModel;
import com.video.zhizuo.ruanjian.loginAndVip.model.VipGoodsModel;
import com.video.zhizuo.ruanjian.loginAndVip.wechatpay.WechatModel;
import com.video.zhizuo.ruanjian.loginAndVip.wechatpay.WechatPayTools;
import com.video.zhizuo.ruanjian.util.UserManager;
import com.video.zhizuo.ruanjian.util.VipTypeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {
    /**
     * Selected plan name; set to the first plan in initViews and changed only by viewClick, so it
     * always equals one of the three names used in the switches.
     */
    private String curVipType;
    /**
     * Created lazily by findCachedViewById; maps view ids to views already found.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Plans from the last successful price load; replaced as a whole, and shown only when it holds
     * exactly three entries.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList();
    /**
     * Remaining update retries for the current order. Starting at 3, one payment can make at most
     * four api/updateVip calls (3, 2, 1, 0) before the fallback path runs.
     */
    private int retryCount = 3;

    int getRetryCount() {
        return retryCount;
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    String getVipType() {
        return curVipType;
    }

    /**
     * Package-visible so the callback classes in this package can hide the loading indicator.
     */
    void dismissLoading() {
        hideLoading();
    }

    void showFailTip(View view, String message) {
        showErrorTip(view, message);
    }

    /**
     * Joins the current millis, a random number and the channel string with underscores.
     * (Math.random() * 9 + 1) * 1000 lies in [1000, 10000), so the cast gives 1000 to 9999; for
     * example, 0.5 gives 5500.
     */
    private String generateOrderNo() {
        return System.currentTimeMillis() + "_" +
                (int) ((Math.random() * 9 + 1) * 1000) + "_" + getString(R.string.channel);
    }

    /**
     * Reads this app's own package info from the PackageManager. Any exception is printed and
     * yields null, which is passed into the payment model as is.
     */
    private String getAppPackageName() {
        try {
            Application app = App.getContext();
            String packageName = app.getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).packageName;
            return packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Linear search of vipList for the entry whose product name equals curVipType. Returns its
     * price string, or null when no plan matches or nothing has loaded.
     */
    private String findCurrentPrice() {
        for (int i = 0; i < vipList.size(); i++) {
            VipGoodsModel vipGoodsModel = vipList.get(i);
            if (curVipType.equals(vipGoodsModel.getProductName())) {
                return vipGoodsModel.getProductPrice();
            }
        }
        return null;
    }

    /**
     * The reply arrives on the main thread, tied to this activity. On code 200 the list is
     * replaced only when the reply is non-empty, and the views are filled only when exactly three
     * plans arrive; fewer, more or none open the exit/retry dialog.
     */
    private void loadVipPrices() {
        showLoading("请稍后...");
        RxHttpFormParam params = RxHttp.postForm("api/queryVipPriceByKey");
        params.add("key", "YOUR_WECHAT_APP_ID");
        params.asClass(VipConfigModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<VipConfigModel>() {
                    @Override
                    public void accept(VipConfigModel apiModel) {
                        if (apiModel.getCode() == 200) {
                            Collection tmpList = apiModel.getObj();
                            if (tmpList != null && !tmpList.isEmpty()) {
                                // Clearing before addAll keeps a retried load from appending to
                                // the previous one.
                                vipList.clear();
                                vipList.addAll(tmpList);
                                if (vipList.size() == 3) {
                                    updatePriceViews();
                                } else {
                                    showLoadFailDialog();
                                }
                            } else {
                                showLoadFailDialog();
                            }
                            hideLoading();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any request error hides the loading indicator and offers the same
                        // exit/retry dialog.
                        hideLoading();
                        showLoadFailDialog();
                    }
                });
    }

    /**
     * Sends the current user's credentials, the type code of curVipType and the order number.
     * curVipType is read on every call, retries included. Replies go to UpdateVipCallback and
     * thrown errors to UpdateVipErrorCallback, both holding the same order number so retries
     * resend it.
     */
    void updateVip(String orderNo) {
        RxHttpFormParam params = RxHttp.postForm("api/updateVip");
        params.add("appid", "YOUR_APP_ID");
        params.add("username", UserManager.getInstance().getCurUser().getUsername());
        params.add("psw", UserManager.getInstance().getCurUser().getPassword());
        params.add("vipType", VipTypeUtil.getVipTypeCode(curVipType));
        params.add("orderNo", orderNo);
        params.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new UpdateVipCallback(this, orderNo), new UpdateVipErrorCallback(this, orderNo));
    }

    /**
     * The dialog is not cancelable, so the user must pick an action: the first finishes the
     * activity; the second dismisses the dialog and runs loadVipPrices again.
     */
    private void showLoadFailDialog() {
        QMUIDialog.MessageDialogBuilder builder =
                new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出",
                new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.addAction(0, "重试", 0,
                new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        loadVipPrices();
                    }
                });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * payPrice arrives already scaled by viewClick. The order description is the selected row's
     * displayed name, a dash and the app name.
     */
    private void startWechatPay(int payPrice) {
        WechatModel wechatModel = null;
        String orderNo = generateOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // Picks the name view of the selected row; an unknown curVipType leaves wechatModel null
        // and reaches the finish branch below.
        switch (curVipType) {
            case "永久会员":
                wechatModel =
                        new WechatModel(orderNo, String.valueOf(payPrice), ((TextView) findCachedViewById(R.id.name1)).getText() + "-" +
                                getString(R.string.app_name), getAppPackageName(), "https://www.baidu.com/");
                break;
            case "年度会员":
                wechatModel =
                        new WechatModel(orderNo, String.valueOf(payPrice), ((TextView) findCachedViewById(R.id.name2)).getText() + "-" +
                                getString(R.string.app_name), getAppPackageName(), "https://www.baidu.com/");
                break;
            case "月度会员":
                wechatModel =
                        new WechatModel(orderNo, String.valueOf(payPrice), ((TextView) findCachedViewById(R.id.name3)).getText() + "-" +
                                getString(R.string.app_name), getAppPackageName(), "https://www.baidu.com/");
                break;
        }
        if (wechatModel != null) {
            showLoading("正在支付，请稍后...");
            // Gives this order a fresh retry budget before paying, since the callbacks decrement
            // the shared counter.
            retryCount = 3;
            // The result returns through WechatPayCallback with this same order number, which
            // later goes to updateVip.
            WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID",
                    "YOUR_MCH_ID", "YOUR_API_KEY",
                    wechatModel, new WechatPayCallback(this, orderNo));
        } else {
            finish();
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Final step of both the confirmed and the fallback update paths. Saves the user through
     * UserManager, clears the global ad flag, reports RESULT_OK and closes the screen.
     */
    void onVipOpenSuccess(User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserManager.getInstance().saveUser(user);
        AdConfig.adEnabled = false;
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("SetTextI18n")
    private void updatePriceViews() {
        for (int i = 0; i < vipList.size(); i++) {
            VipGoodsModel vipGoodsModel = vipList.get(i);
            if (vipGoodsModel.getProductName() == null) {
                continue;
            }
            switch (vipGoodsModel.getProductName()) {
                case "永久会员":
                    ((TextView) findCachedViewById(R.id.name1)).
                            setText(vipGoodsModel.getProductName());
                    ((TextView) findCachedViewById(R.id.price1)).
                            setText("¥" + vipGoodsModel.getProductPrice());
                    ((TextView) findCachedViewById(R.id.originalPrice1)).
                            setText("¥" + vipGoodsModel.getProductOriginalPrice());
                    break;
                case "年度会员":
                    ((TextView) findCachedViewById(R.id.name2)).
                            setText(vipGoodsModel.getProductName());
                    ((TextView) findCachedViewById(R.id.price2)).
                            setText("¥" + vipGoodsModel.getProductPrice());
                    ((TextView) findCachedViewById(R.id.originalPrice2)).
                            setText("¥" + vipGoodsModel.getProductOriginalPrice());
                    break;
                case "月度会员":
                    ((TextView) findCachedViewById(R.id.name3)).
                            setText(vipGoodsModel.getProductName());
                    ((TextView) findCachedViewById(R.id.price3)).
                            setText("¥" + vipGoodsModel.getProductPrice());
                    ((TextView) findCachedViewById(R.id.originalPrice3)).
                            setText("¥" + vipGoodsModel.getProductOriginalPrice());
                    break;
            }
        }
        // Reads back the price text set in the loop above, so this switch must run after it.
        switch (curVipType) {
            case "永久会员":
                ((TextView) findCachedViewById(R.id.openVip)).
                        setText(((TextView) findCachedViewById(R.id.price1)).getText() + "  开通VIP");
                break;
            case "年度会员":
                ((TextView) findCachedViewById(R.id.openVip)).
                        setText(((TextView) findCachedViewById(R.id.price2)).getText() + "  开通VIP");
                break;
            case "月度会员":
                ((TextView) findCachedViewById(R.id.openVip)).
                        setText(((TextView) findCachedViewById(R.id.price3)).getText() + "  开通VIP");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Sets up a transparent top bar whose back button finishes the activity, selects the first
     * plan by default, strikes through the three original prices, and then starts the price load.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedViewById(R.id.top_bar)).setBackgroundAlpha(
                Color.TRANSPARENT);
        ((QMUITopBarLayout) findCachedViewById(R.id.top_bar)).
                addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Must match the row marked selected just below, because findCurrentPrice and
        // startWechatPay key off curVipType.
        curVipType = "永久会员";
        ((LinearLayout) findCachedViewById(R.id.vipLayout1)).setSelected(true);
        ((TextView) findCachedViewById(R.id.originalPrice1)).setPaintFlags(
                ((TextView) findCachedViewById(R.id.originalPrice1)).getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) findCachedViewById(R.id.originalPrice2)).setPaintFlags(
                ((TextView) findCachedViewById(R.id.originalPrice2)).getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) findCachedViewById(R.id.originalPrice3)).setPaintFlags(
                ((TextView) findCachedViewById(R.id.originalPrice3)).getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);
        loadVipPrices();
    }

    // Looks a view up once and keeps it by id for later calls
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null from findViewById is stored too, but get returns null again, so a missing view is
        // looked up on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    //抽成统一的一个监听事件
    @SuppressLint("SetTextI18n")
    public final void viewClick(View view) {
        // Views are compared with equals against the cached instances. Each plan branch sets
        // curVipType, copies that row's price text onto the open button, and swaps the selection
        // and backgrounds.
        if (view.equals(findCachedViewById(R.id.vipLayout1))) {
            curVipType = "永久会员";
            ((TextView) findCachedViewById(R.id.openVip)).
                    setText(((TextView) findCachedViewById(R.id.price1)).getText() + "  开通VIP");
            findCachedViewById(R.id.vipLayout1).setSelected(true);
            findCachedViewById(R.id.vipLayout2).setSelected(false);
            findCachedViewById(R.id.vipLayout3).setSelected(false);
            // Row 1 has its own pair of backgrounds, so the other branches reset it to normal1,
            // not normal.
            findCachedViewById(R.id.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_check1);
            findCachedViewById(R.id.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal);
            findCachedViewById(R.id.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view.equals(findCachedViewById(R.id.vipLayout2))) {
            curVipType = "年度会员";
            ((TextView) findCachedViewById(R.id.openVip)).
                    setText(((TextView) findCachedViewById(R.id.price2)).getText() + "  开通VIP");
            findCachedViewById(R.id.vipLayout1).setSelected(false);
            findCachedViewById(R.id.vipLayout2).setSelected(true);
            findCachedViewById(R.id.vipLayout3).setSelected(false);
            findCachedViewById(R.id.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            findCachedViewById(R.id.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_check);
            findCachedViewById(R.id.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view.equals(findCachedViewById(R.id.vipLayout3))) {
            curVipType = "月度会员";
            ((TextView) findCachedViewById(R.id.openVip)).
                    setText(((TextView) findCachedViewById(R.id.price3)).getText() + "  开通VIP");
            findCachedViewById(R.id.vipLayout1).setSelected(false);
            findCachedViewById(R.id.vipLayout2).setSelected(false);
            findCachedViewById(R.id.vipLayout3).setSelected(true);
            findCachedViewById(R.id.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            findCachedViewById(R.id.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal);
            findCachedViewById(R.id.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view.equals(findCachedViewById(R.id.openVip))) {
            // A user who is already VIP only gets a tip; no payment starts.
            if (UserManager.getInstance().isVip()) {
                showTip((QMUITopBarLayout) findCachedViewById(R.id.top_bar),
                        "您已经是会员了");
            } else {
                String price = findCurrentPrice();
                // Null means no plan matched or prices never loaded; an empty string is treated
                // the same way.
                if (price == null || price.length() == 0) {
                    showErrorTip((QMUITopBarLayout) findCachedViewById(R.id.top_bar),
                            "会员数据加载失败");
                } else {
                    // Requires an integer price string; for example, "30" becomes an amount of
                    // 3000.
                    startWechatPay(Integer.parseInt(price) * 100);
                }
            }
        } else if (view.equals(findCachedViewById(R.id.privacy))) {
            PrivacyActivity.launcher.launch(this, 2);
        }
    }
}
