/*
 * Feedback screen in which the top-bar back button and the submit button both close the activity.
 * Submit first shows a long thank-you toast. Nothing in the shown code sends the feedback
 * anywhere. Views are fetched through a map from id to view that is built on first use.
 */
package com.video.zhizuo.ruanjian.activity;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.base.BaseActivity;

import java.util.HashMap;

// 给点建议
public final class FeedbackActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)_$_findCachedViewById(ViewIds.topBar)).setTitle("给点建议");
        ((QMUITopBarLayout)_$_findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FeedbackActivity.this.finish();
            }
        });
        ((Button)this._$_findCachedViewById(ViewIds.btnSubmit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The toast takes the activity as its context, but as a Toast it still shows after
                // finish() on the next line.
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
            }
        });
    }

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        // Null results are cached too, so a missing id triggers findViewById again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }
}
