/*
 * Binds each ImgTitleModel of the home tool menu into an item_home_menu row, using getImg as the
 * icon's image resource and getTitle as its label; the list passed in becomes the adapter's data.
 */
package com.video.zhizuo.ruanjian.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.entity.ImgTitleModel;

import java.util.List;

/**
 * 首页工具菜单
 */
public class HomeMenuAdapter extends BaseQuickAdapter<ImgTitleModel, BaseViewHolder> {

    public HomeMenuAdapter(List<ImgTitleModel> list) {
        super(R.layout.item_home_menu, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, ImgTitleModel item) {
        holder.setImageResource(R.id.iv_icon, item.getImg());
        holder.setText(R.id.tv_title, item.getTitle());
    }
}
