/*
 * Lists the settings page entries, where each item is only a mipmap icon id: convert shows that
 * icon and looks up the matching title in getTitle.
 */
package com.video.zhizuo.ruanjian.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.zhizuo.ruanjian.R;

import java.util.List;

/**
 * 我的页面菜单，每项是一个图标，标题由图标决定
 */
public class MineMenuAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public MineMenuAdapter(List<Integer> list) {
        super(R.layout.item_mine_menu, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_icon, item);
        holder.setText(R.id.tv_title, getTitle(item));
    }

    /**
     * Titles are matched by comparing the icon's resource id against the five known icons, one
     * branch each.
     */
    private String getTitle(int icon) {
        if (icon == R.mipmap.icon_set_usercenter) {
            return "个人中心";
        } else if (icon == R.mipmap.icon_set_privacy_policy) {
            return "隐私政策";
        } else if (icon == R.mipmap.icon_set_user_agreement) {
            return "用户协议";
        } else if (icon == R.mipmap.icon_set_feedback) {
            return "意见反馈";
        } else if (icon == R.mipmap.icon_set_about_us) {
            return "关于我们";
        }
        // An icon outside the five known ones gets an empty title rather than null, so the row
        // still shows its icon.
        return "";
    }
}
