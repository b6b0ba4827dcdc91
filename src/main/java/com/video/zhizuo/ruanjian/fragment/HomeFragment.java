/*
 * Home screen offering five video tools in a three-column grid, plus a start button and a
 * my-videos button. A tap stores the chosen tool index in mode and runs one of the inherited ad
 * gates. onAdGranted then reads mode, opens a media picker and forwards the picked file paths to
 * the matching editing activity. Views are looked up through a per-view cache that is emptied when
 * the view is destroyed.
 */
package com.video.zhizuo.ruanjian.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.activity.ClippingSizeActivity;
import com.video.zhizuo.ruanjian.activity.ClippingTimeActivity;
import com.video.zhizuo.ruanjian.activity.JoinerActivity;
import com.video.zhizuo.ruanjian.activity.MyVideoActivity;
import com.video.zhizuo.ruanjian.activity.PickerMediaActivity;
import com.video.zhizuo.ruanjian.activity.ToGifActivity;
import com.video.zhizuo.ruanjian.activity.VariableSpeedActivity;
import com.video.zhizuo.ruanjian.ad.AdGateFragment;
import com.video.zhizuo.ruanjian.adapter.HomeMenuAdapter;
import com.video.zhizuo.ruanjian.entity.ImgTitleModel;
import com.video.zhizuo.ruanjian.entity.MediaModel;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Description:主页
 */
public final class HomeFragment extends AdGateFragment {
  /**
   * Index of the tool picked last: 0 speed change (also set by the start button), 1 join, 2 GIF, 3
   * size crop, 4 duration crop, matching the menu order in initView.
   */
  private int mode;
  /**
   * Maps each view id to its looked-up View; created lazily by findViewCached and emptied in
   * onDestroyView.
   */
  private HashMap viewCache;

  /**
   * Static accessors let the anonymous listeners read and change mode; setMode also starts an ad
   * gate, not just stores the value.
   */
  public static final int getMode(HomeFragment fragment) {
    return fragment.mode;
  }

  public static final void setMode(final HomeFragment fragment, int newMode) {
    fragment.updateMode(newMode);
  }

  private final void updateMode(int newMode) {
    // Stored before the gate call so onAdGranted sees the new mode even if the gate grants
    // straight away.
    mode = newMode;
    // Only mode 0 uses checkAdOrVipThenRun; every other mode takes the alternate flow.
    if (newMode == 0) {
      this.checkAdOrVipThenRun();
    } else {
      this.checkAdIntervalThenRun();
    }

  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_home;
  }

  @Override
  protected void initView() {
    ((QMUIAlphaImageButton)this.findViewCached(ViewIds.btn_start)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // The start button behaves exactly like tapping the first menu item (mode 0).
        setMode(HomeFragment.this, 0);
      }
    });
    ((QMUIAlphaImageButton)this.findViewCached(ViewIds.btn_my_video)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        HomeFragment fragment = HomeFragment.this;
        Pair[] params = new Pair[0];
        FragmentActivity hostActivity = fragment.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
        // Opens the video list directly, with no extras and no ad gate.
        AnkoInternals.internalStartActivity(hostActivity, MyVideoActivity.class, params);
      }
    });
    // Item order fixes the position-to-mode mapping used in onAdGranted; reordering this list
    // changes which activity each tile opens.
    final BaseQuickAdapter<ImgTitleModel, BaseViewHolder> adapter = new HomeMenuAdapter(CollectionsKt.arrayListOf(new ImgTitleModel[]{
            new ImgTitleModel(R.mipmap.ic_home_item01, "视频变速"),
            new ImgTitleModel(R.mipmap.ic_home_item02, "视频拼接"),
            new ImgTitleModel(R.mipmap.ic_home_item03, "视频转GIF"),
            new ImgTitleModel(R.mipmap.ic_home_item04, "视频尺寸裁剪"),
            new ImgTitleModel(R.mipmap.ic_home_item05, "视频时长裁剪")}));
    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public final void onItemClick(BaseQuickAdapter<?, ?> it, View view, int position) {
        Intrinsics.checkNotNullParameter(it, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 1>");
        // The adapter position is used directly as mode, so positions 0 to 4 map to the five
        // tools.
        setMode(HomeFragment.this, position);
      }
    });
    RecyclerView recyclerView = (RecyclerView)this.findViewCached(ViewIds.recycler_home);
    Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_home");
    // Three columns: the five items lay out as a row of three and a row of two.
    recyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 3));
    recyclerView = (RecyclerView)this.findViewCached(ViewIds.recycler_home);
    Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_home");
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void onAdGranted() {
    // Joining is the only mode that needs two clips, so it uses the multi-item picker.
    if (mode == 1) {
      PickerMediaActivity.Companion.startPicker(this.getActivity(), 2, 2, 2, new PickerMediaActivity.OnMediaPickedListener() {
        @Override
        public void onMediaPicked(ArrayList<MediaModel> list) {
          Intrinsics.checkNotNullParameter(list, "mediaList");
          HomeFragment fragment = HomeFragment.this;
          // Assumes the picker returned at least two items; the first becomes paramsPath1 and the
          // second paramsPath2.
          Pair[] params = new Pair[]{TuplesKt.to("paramsPath1", list.get(0).getPath()), TuplesKt.to("paramsPath2", list.get(1).getPath())};
          FragmentActivity hostActivity = fragment.requireActivity();
          Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
          AnkoInternals.internalStartActivity(hostActivity, JoinerActivity.class, params);
        }
      });
    } else {
      PickerMediaActivity.Companion.startPickerDefault(this.getActivity(), 2, new PickerMediaActivity.OnMediaPickedListener() {
        @Override
        public void onMediaPicked(ArrayList<MediaModel> list) {
          Intrinsics.checkNotNullParameter(list, "mediaList");
          HomeFragment fragment;
          Pair[] params;
          FragmentActivity hostActivity;
          // mode is read when the pick completes, not when the picker opened; only the first
          // picked item is forwarded, and modes other than 0, 2, 3 and 4 start nothing.
          switch(getMode(HomeFragment.this)) {
            case 0:
              fragment = HomeFragment.this;
              params = new Pair[]{TuplesKt.to("paramsPath1", list.get(0).getPath())};
              hostActivity = fragment.requireActivity();
              Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
              AnkoInternals.internalStartActivity(hostActivity, VariableSpeedActivity.class, params);
              break;
            case 2:
              fragment = HomeFragment.this;
              params = new Pair[]{TuplesKt.to("paramsPath1", list.get(0).getPath())};
              hostActivity = fragment.requireActivity();
              Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
              AnkoInternals.internalStartActivity(hostActivity, ToGifActivity.class, params);
              break;
            case 3:
              fragment = HomeFragment.this;
              params = new Pair[]{TuplesKt.to("paramsPath1", list.get(0).getPath())};
              hostActivity = fragment.requireActivity();
              Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
              AnkoInternals.internalStartActivity(hostActivity, ClippingSizeActivity.class, params);
              break;
            case 4:
              fragment = HomeFragment.this;
              params = new Pair[]{TuplesKt.to("paramsPath1", list.get(0).getPath())};
              hostActivity = fragment.requireActivity();
              Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
              AnkoInternals.internalStartActivity(hostActivity, ClippingTimeActivity.class, params);
          }

        }
      });
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping cached views here stops a recreated view hierarchy from being handed Views of the
    // destroyed one.
    this.clearViewCache();
  }

  public void clearViewCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  /**
   * Returns the cached View for id, else finds it under getView() and caches it; returns null
   * without caching when the fragment has no view yet. A null lookup result is stored, but it
   * counts as a miss next time and is searched again.
   */
  public View findViewCached(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    HashMap cache = this.viewCache;
    View view = (View)cache.get(id);
    if (view == null) {
      View root = this.getView();
      if (root == null) {
        return null;
      }

      view = root.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }
}
