/*
 * About screen with a titled top bar and a back button. It fills three text views with the
 * version, the customer service QQ number from AppConfig and fixed service hours. Every view
 * lookup goes through _$_findCachedViewById, which caches results by id, so the top bar is found
 * with a single findViewById call.
 */
package com.video.zhizuo.ruanjian.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.base.BaseActivity;
import com.video.zhizuo.ruanjian.config.AppConfig;

import java.util.HashMap;

// 关于我们
public final class AboutUsActivity extends BaseActivity {
    /**
     * Map from view id to found view. It is created on the first lookup and stays null until then.
     */
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initViews() {
        ((QMUITopBarLayout)_$_findCachedViewById(ViewIds.topBar)).setTitle("关于我们");
        ((QMUITopBarLayout)_$_findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AboutUsActivity.this.onBackPressed();
            }
        });
        TextView textView = (TextView)this._$_findCachedViewById(ViewIds.tv_app_version);
        // The version is a hard-coded string, so this shows "V1.2" whatever the build's version.
        textView.setText("V" + ("1.2"));
        textView = (TextView)this._$_findCachedViewById(ViewIds.tv_customer_service);
        textView.setText("客服QQ: " + AppConfig.customerServiceQq);
        textView = (TextView)this._$_findCachedViewById(ViewIds.tv_service_des);
        textView.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        // A null result from findViewById is cached too, so a missing id is looked up again on
        // every call.
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }
}
