package com.video.zhizuo.ruanjian.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;
import com.video.zhizuo.ruanjian.util.UserManager;
import com.video.zhizuo.ruanjian.util.VipTypeUtil;

import h.a.a.e.c;

final class UpdateVipErrorCallback<T> implements c<Throwable> {

    final VipActivity activity;
    final String orderNo;

    UpdateVipErrorCallback(VipActivity activity,
                           String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public final void a(Throwable throwable) {
        activity.dismissLoading();
        if (activity.getRetryCount() > 0) {
            activity.setRetryCount(activity.getRetryCount() - 1);
            ((QMUITopBarLayout) activity.findCachedViewById(R.id.top_bar)).postDelayed(
                    new RetryUpdateErrorTask(this), 1000L);
        } else {
            activity.dismissLoading();
            User user = UserManager.getInstance().getCurUser();
            user.setIsVip(1);
            user.setVipType(VipTypeUtil.getVipTypeCode(activity.getVipType()));
            user.setOrderNo(orderNo);
            user.setOpenVipFaild(true);
            activity.onVipOpenSuccess(user);
        }
    }
}
