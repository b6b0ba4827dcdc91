/*
 * Drives a local media picker grid: tapping an item toggles it in an ordered selection list capped
 * at maxCount, and every row is redrawn to show its 1-based position in that list. Selection is
 * matched by file path, not by object identity, and getSelectedMedia returns the live list itself
 * rather than a copy.
 */
package com.video.zhizuo.ruanjian.adapter;

import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.entity.MediaModel;
import com.video.zhizuo.ruanjian.util.MediaUtils;

import java.util.ArrayList;

/**
 * 本地媒体选择，点击切换选中，选中项显示序号
 */
public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    private final int maxCount;
    /**
     * Holds picks in tap order; a row's badge number is its index here plus one.
     */
    private final ArrayList<MediaModel> selectedMedia = new ArrayList<>();

    public PickerMediaAdapter(ArrayList<MediaModel> list, int maxCount) {
        super(R.layout.item_picker_media, list);
        this.maxCount = maxCount;
        setOnItemClickListener((adapter, view, position) -> toggle(getItem(position)));
    }

    public ArrayList<MediaModel> getSelectedMedia() {
        return selectedMedia;
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        Glide.with(getContext()).load(item.getPath()).into((ImageView) holder.getView(R.id.iv_thumb));
        String mimeType = item.getMimeType();
        holder.setText(R.id.tv_name, item.getName());
        // Only items whose MIME type starts with audio show the name; a null MIME type hides it
        // too.
        holder.setGone(R.id.tv_name, mimeType == null || !mimeType.startsWith("audio"));
        holder.setText(R.id.tv_duration, MediaUtils.formatTime(item.getDuration()));
        // A duration of zero or less hides the duration label.
        holder.setGone(R.id.tv_duration, item.getDuration() <= 0);
        int index = indexOfSelected(item);
        // Example: the third item picked has index 2 and shows 3; unselected rows get an empty,
        // hidden badge.
        holder.setText(R.id.tv_select, index < 0 ? "" : String.valueOf(index + 1));
        holder.setGone(R.id.tv_select, index < 0);
    }

    private void toggle(MediaModel item) {
        int index = indexOfSelected(item);
        if (index >= 0) {
            selectedMedia.remove(index);
        } else if (selectedMedia.size() >= maxCount) {
            Toast.makeText(getContext(), "最多只能选择" + maxCount + "个", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedMedia.add(item);
        }
        // A full refresh is needed because removing one pick shifts the badge numbers of all later
        // picks, e.g. dropping pick 1 turns pick 3 into 2.
        notifyDataSetChanged();
    }

    private int indexOfSelected(MediaModel item) {
        for (int i = 0; i < selectedMedia.size(); i++) {
            // Paths decide identity, so two MediaModel objects for the same file count as one
            // pick.
            if (selectedMedia.get(i).getPath().equals(item.getPath())) {
                return i;
            }
        }
        return -1;
    }
}
