/*
 * Shows the saved clips list: each MediaModel row gets a Glide-loaded thumbnail from its file path
 * and a duration text formatted by MediaUtils.formatTime.
 */
package com.video.zhizuo.ruanjian.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.entity.MediaModel;
import com.video.zhizuo.ruanjian.util.MediaUtils;

import java.util.List;

/**
 * 我的剪辑列表
 */
public class MediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public MediaAdapter(List<MediaModel> list) {
        super(R.layout.item_media, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        // Glide is bound to the adapter's context, and the thumbnail is loaded straight from the
        // media file path.
        Glide.with(getContext()).load(item.getPath()).into((ImageView) holder.getView(R.id.iv_thumb));
        holder.setText(R.id.tv_duration, MediaUtils.formatTime(item.getDuration()));
    }
}
