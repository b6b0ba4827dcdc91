/*
 * Shows one of three bundled HTML documents in a WebView, chosen by the int "type" extra: 0 or a
 * missing extra gives the privacy policy, 2 gives the purchase notes, and any other value gives
 * the user agreement. JavaScript is on. Each time a page finishes loading, the client calls the
 * page's script functions to fill in the company name, the app name and the contact line. When
 * type is 2 it also sets the VIP text and AppConfig.qqNumber. Each script result goes to a no-op
 * callback singleton, so return values are ignored.
 */
package com.video.zhizuo.ruanjian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.base.BaseActivity;
import com.video.zhizuo.ruanjian.config.AppConfig;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity {
    /**
     * Shared by start(); the Launcher passes the int under "type", the key initViews reads.
     */
    public static final PrivacyActivity.Launcher launcher = new PrivacyActivity.Launcher();
    private HashMap _$_findViewCache;

    public static final void start(Context context, int type) {
        launcher.launch(context, type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void initViews() {
        ((QMUITopBarLayout) this._$_findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PrivacyActivity.this.finish();
            }
        });
        // Read before the client is set, because the anonymous WebViewClient captures it to decide
        // on the two extra script calls.
        int type = this.getIntent().getIntExtra("type", 0);
        WebView webView = (WebView) this._$_findCachedViewById(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        // Enabled before any loadUrl call below.
        settings.setJavaScriptEnabled(true);
        webView = (WebView) this._$_findCachedViewById(ViewIds.webView);
        // The client is installed before loadUrl, so the first load already reaches onPageFinished
        // here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished may run once for each finished load, and every time it repeats
                // all the calls below.
                super.onPageFinished(view, url);
                WebView page = (WebView) PrivacyActivity.this._$_findCachedViewById(ViewIds.webView);
                page.evaluateJavascript("setCompany('" + PrivacyActivity.this.getString(R.string.companyname) + "')", CompanyCallback.instance);
                page = (WebView) PrivacyActivity.this._$_findCachedViewById(ViewIds.webView);
                page.evaluateJavascript("textModify('" + PrivacyActivity.this.getString(R.string.app_name) + "')", AppNameCallback.instance);
                page = (WebView) PrivacyActivity.this._$_findCachedViewById(ViewIds.webView);
                page.evaluateJavascript("setQQ('contact@mail.example')", QqCallback.instance);
                // Only the purchase notes page (type 2) gets the VIP text and AppConfig.qqNumber.
                if (type == 2) {
                    page = (WebView) PrivacyActivity.this._$_findCachedViewById(ViewIds.webView);
                    page.evaluateJavascript("setVipContent('视频剪辑，视频制作，无广告打扰')", VipContentCallback.instance);
                    page = (WebView) PrivacyActivity.this._$_findCachedViewById(ViewIds.webView);
                    page.evaluateJavascript("setqq('" + AppConfig.qqNumber + "')", QqSettingCallback.instance);
                }
            }
        });
        // Type values: 2 gives vip.html, 1 or any other non-zero value gives user_agreement.html,
        // and 0 gives privacy_policy.html.
        if (type != 0) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) this._$_findCachedViewById(ViewIds.topBar);
            if (type == 2) {
                topBar.setTitle("购买须知");
                webView = (WebView) this._$_findCachedViewById(ViewIds.webView);
                String vipUrl = "file:///android_asset/vip.html";
                webView.loadUrl(vipUrl);
            } else {
                topBar.setTitle("用户协议");
                webView = (WebView) this._$_findCachedViewById(ViewIds.webView);
                String agreementUrl = "file:///android_asset/user_agreement.html";
                webView.loadUrl(agreementUrl);
            }
        } else {
            ((QMUITopBarLayout) this._$_findCachedViewById(ViewIds.topBar)).setTitle("隐私政策");
            webView = (WebView) this._$_findCachedViewById(ViewIds.webView);
            String privacyUrl = "file:///android_asset/privacy_policy.html";
            webView.loadUrl(privacyUrl);
        }

    }

    /**
     * Caches view lookups by id so repeated calls skip findViewById; a null lookup is tried again
     * on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View v = (View) this._$_findViewCache.get(id);
        if (v == null) {
            v = this.findViewById(id);
            this._$_findViewCache.put(id, v);
        }

        return v;
    }

    public static final class Launcher {
        public final void launch(Context context, int type) {
            // A null context is ignored, and no screen opens.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
            }
        }

        private Launcher() {
        }

    }
}
