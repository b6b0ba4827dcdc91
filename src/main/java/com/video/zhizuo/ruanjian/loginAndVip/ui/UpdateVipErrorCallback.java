/*
 * Handles a thrown error from api/updateVip the same way as a non-200 reply. While the activity's
 * shared counter is above zero, it retries after a second. Otherwise it saves the current user
 * marked VIP, with the order number and the failure flag, through onVipOpenSuccess.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;
import com.video.zhizuo.ruanjian.util.UserManager;
import com.video.zhizuo.ruanjian.util.VipTypeUtil;

import io.reactivex.rxjava3.functions.Consumer;

final class UpdateVipErrorCallback implements Consumer<Throwable> {

    final VipActivity activity;
    final String orderNo;

    UpdateVipErrorCallback(VipActivity activity,
                           String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public final void accept(Throwable throwable) {
        activity.dismissLoading();
        // Shares retryCount with UpdateVipCallback, so failed replies and thrown errors draw from
        // one budget for the same order.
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
