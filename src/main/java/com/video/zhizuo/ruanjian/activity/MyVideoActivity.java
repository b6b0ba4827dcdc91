/*
 * Shows the user's saved videos from the app's movies directory in a two-column grid, and opens a
 * tapped video in PreviewVideoActivity. initViews wires the top bar, the adapter and the grid,
 * then asks for the storage permission group. A full grant loads the list through
 * MediaUtils.loadMedia. A partial grant or a denial replaces the empty view with a prompt that
 * opens the permission settings. refresh checks the grant again and, if it is held, shows a
 * loading state and reloads; each load replaces the adapter's whole list and then sets the empty
 * view from the new item count.
 */
package com.video.zhizuo.ruanjian.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.video.zhizuo.ruanjian.App;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.ad.AdBaseActivity;
import com.video.zhizuo.ruanjian.adapter.MediaAdapter;
import com.video.zhizuo.ruanjian.entity.MediaModel;
import com.video.zhizuo.ruanjian.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import permission.request.api.Permission;
import permission.request.api.PermissionCallback;
import permission.request.api.PermissionRequest;

public final class MyVideoActivity extends AdBaseActivity {
  /**
   * Created in initViews with an empty list and filled only by loadVideos; getAdapter reads it for
   * the item click listener and for the grid.
   */
  private MediaAdapter adapter;

  /**
   * Maps view ids to views that were looked up once; see _$_findCachedViewById.
   */
  private HashMap _$_findViewCache;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_my_video;
  }

  @Override
  protected void initViews() {
    QMUITopBarLayout topBar = (QMUITopBarLayout)_$_findCachedViewById(ViewIds.topBar);
    topBar.setTitle("我的剪辑");
    topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        finish();
      }
    });

    adapter = new MediaAdapter(new ArrayList<>());
    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        PreviewVideoActivity.Launcher launcher = PreviewVideoActivity.launcher;

        MyVideoActivity activity = MyVideoActivity.this;

        // The position comes from the adapter the grid shows, so it indexes the same list that
        // loadVideos last set.
        MediaModel item = getAdapter(activity).getItem(position);

        String path = item.getPath();
        launcher.launch(activity, path);
      }
    });

    RecyclerView rv = (RecyclerView)_$_findCachedViewById(ViewIds.recyclerMyVideo);

    // Two columns: with five videos the grid shows three rows, and the last row holds one item.
    rv.setLayoutManager(new GridLayoutManager(MyVideoActivity.this, 2));
    rv.setAdapter(getAdapter(MyVideoActivity.this));

    PermissionRequest permissions = PermissionRequest.with(this);
    permissions.permission(new String[][]{Permission.Group.STORAGE});
    permissions.request(new PermissionCallback() {
      @Override
      public void onGranted(List<String> list, boolean allGranted) {
        // A partial grant is handled like a denial, since videos load only when every requested
        // permission is granted.
        if(allGranted) {
          MyVideoActivity.onPermissionGranted(MyVideoActivity.this);
        } else {
          MyVideoActivity.onPermissionDenied(MyVideoActivity.this);
        }
      }

      @Override
      public void onDenied(List<String> list, boolean never) {
        // The interface's default runs first, then the denied prompt replaces the empty view.
        PermissionCallback.super.onDenied(list, never);
        MyVideoActivity.onPermissionDenied(MyVideoActivity.this);
      }
    });

    showAdOrDismiss();

    // The banner is placed in the adContainer view of this layout.
    showBannerAd((FrameLayout)_$_findCachedViewById(ViewIds.adContainer));
  }

  @Override
  protected void refresh() {
    super.refresh();

    // 重新检测是否给予了存储权限
    if (PermissionRequest.isGranted(MyVideoActivity.this, new String[][]{Permission.Group.STORAGE})) {
      // Unlike the first grant in initViews, this path shows a loading message, which stays until
      // the loadVideos result arrives and updateEmptyState replaces it.
      QMUIEmptyView emptyView = (QMUIEmptyView) _$_findCachedViewById(ViewIds.emptyView);
      emptyView.show(true, "正在加载...", null, null, null);
      loadVideos();
    }
  }

  public static final MediaAdapter getAdapter(MyVideoActivity activity) {
    return activity.adapter;
  }

  private final void updateEmptyState() {
    // An empty result shows a no-works-yet message; any item hides the empty view so the grid
    // shows through.
    if(adapter.getItemCount() > 0) {
      ((QMUIEmptyView)_$_findCachedViewById(ViewIds.emptyView)).hide();
    } else {
      ((QMUIEmptyView)_$_findCachedViewById(ViewIds.emptyView)).show("还没有作品哦~", "");
    }
  }

  private final void loadVideos() {
    App app = App.getContext();

    // The result arrives through OnQueryListener and setList replaces the earlier items, so
    // repeated refreshes don't duplicate entries.
    MediaUtils.loadMedia(this, app.getMoviesPath(), new MediaUtils.OnQueryListener() {
      @Override
      public final void onResult(ArrayList<MediaModel> list) {
        getAdapter(MyVideoActivity.this).setList(list);
        MyVideoActivity.refreshEmptyState(MyVideoActivity.this);
      }
    });
  }

  private final void showPermissionDenied() {
    QMUIEmptyView emptyView = (QMUIEmptyView)_$_findCachedViewById(ViewIds.emptyView);
    // The button only opens the system settings for the storage group; videos load again only when
    // refresh later finds the grant.
    emptyView.show(false, "未授予访问存储权限，无法查看我的视频", null, "去授权", new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        PermissionRequest.openPermissionSettings(MyVideoActivity.this, new String[][]{Permission.Group.STORAGE});
      }
    });
  }

  /**
   * Looks up a view once and caches it by id. A null lookup is stored too, but it reads as a miss,
   * so the next call searches again.
   */
  public View _$_findCachedViewById(int id) {
    if(_$_findViewCache == null) {
      _$_findViewCache = new HashMap();
    }

    View view = (View)_$_findViewCache.get(id);
    if(view == null) {
      view = findViewById(id);
      _$_findViewCache.put(id, view);
    }

    return view;
  }

  /**
   * These static forwarders let the anonymous listeners reach the private methods.
   */
  public static final void refreshEmptyState(MyVideoActivity activity) {
    activity.updateEmptyState();
  }

  public static final void onPermissionGranted(MyVideoActivity activity) {
    activity.loadVideos();
  }

  public static final void onPermissionDenied(MyVideoActivity activity) {
    activity.showPermissionDenied();
  }
}
