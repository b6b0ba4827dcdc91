package com.video.zhizuo.ruanjian.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.a.a.c.d_2;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.video.zhizuo.ruanjian.App;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.ad.AdBaseActivity;
import com.video.zhizuo.ruanjian.adapter.MediaAdapter;
import com.video.zhizuo.ruanjian.entity.MediaModel;
import com.video.zhizuo.ruanjian.util.MediaUtils;

import g.b.a.f_2;
import g.b.a.k_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the user's clips from the app's movies path in a two-column grid. Loading starts only
 * after storage permission is confirmed, either in the permission callback or in refresh().
 */
public final class MyVideoActivity extends AdBaseActivity {
  private MediaAdapter adapter;

  private HashMap _$_findViewCache;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_my_video;
  }

  @Override
  protected void initViews() {
    QMUITopBarLayout topBar = (QMUITopBarLayout)_$_findCachedViewById(ViewIds.topBar);
    topBar.u("我的剪辑");
    topBar.p().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        finish();
      }
    });

    adapter = new MediaAdapter(new ArrayList<>());
    // A tap opens that item's file path in PreviewVideoActivity. The item is read from the adapter
    // at tap time, so it reflects the latest list.
    adapter.L(new d_2() {
      @Override
      public final void c(com.chad.library.a.a.a<?, ?> adapter, View view, int position) {
        PreviewVideoActivity.Launcher launcher = PreviewVideoActivity.launcher;

        MyVideoActivity activity = MyVideoActivity.this;

        MediaModel item = getAdapter(activity).getItem(position);

        String path = item.getPath();
        launcher.launch(activity, path);
      }
    });

    RecyclerView rv = (RecyclerView)_$_findCachedViewById(ViewIds.recyclerMyVideo);

    rv.setLayoutManager(new GridLayoutManager(MyVideoActivity.this, 2));
    rv.setAdapter(getAdapter(MyVideoActivity.this));

    k_2 permissions = k_2.p(this);
    permissions.i(new String[][]{f_2.a.a});
    permissions.j(new g.b.a.e_2() {
      @Override
      public void a(List<String> list, boolean allGranted) {
        // Only a full grant loads the videos. A partial grant falls through to the denied screen,
        // just like a refusal.
        if(allGranted) {
          MyVideoActivity.onPermissionGranted(MyVideoActivity.this);
        } else {
          MyVideoActivity.onPermissionDenied(MyVideoActivity.this);
        }
      }

      @Override
      public void b(List<String> list, boolean never) {
        // Shows the denied screen after handing the denied list and flag on.
        g.b.a.d_2.a(this, list, never);
        MyVideoActivity.onPermissionDenied(MyVideoActivity.this);
      }
    });

    initAd();

    loadBottomBannerAd((FrameLayout)_$_findCachedViewById(ViewIds.adContainer));
  }

  @Override
  protected void refresh() {
    super.refresh();

    // 重新检测是否给予了存储权限
    if (k_2.e(MyVideoActivity.this, new String[][]{f_2.a.a})) {
      QMUIEmptyView emptyView = (QMUIEmptyView) _$_findCachedViewById(ViewIds.emptyView);
      emptyView.show(true, "正在加载...", null, null, null);
      loadVideos();
    }
  }

  public static final MediaAdapter getAdapter(MyVideoActivity activity) {
    return activity.adapter;
  }

  /**
   * Call this only after the adapter's data has changed, because it reads the current item count.
   */
  private final void updateEmptyState() {
    if(adapter.getItemCount() > 0) {
      ((QMUIEmptyView)_$_findCachedViewById(ViewIds.emptyView)).H();
    } else {
      ((QMUIEmptyView)_$_findCachedViewById(ViewIds.emptyView)).show("还没有作品哦~", "");
    }
  }

  private final void loadVideos() {
    App app = App.getContext();

    MediaUtils.loadMedia(this, app.getMoviesPath(), new MediaUtils.OnMediaLoadedListener() {
      @Override
      public final void onMediaLoaded(ArrayList<MediaModel> list) {
        // The list must be replaced before the empty state is recomputed. Otherwise the previous
        // count would decide what is shown.
        getAdapter(MyVideoActivity.this).H(list);
        MyVideoActivity.refreshEmptyState(MyVideoActivity.this);
      }
    });
  }

  private final void showPermissionDenied() {
    QMUIEmptyView emptyView = (QMUIEmptyView)_$_findCachedViewById(ViewIds.emptyView);
    emptyView.show(false, "未授予访问存储权限，无法查看我的视频", null, "去授权", new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        k_2.o(MyVideoActivity.this, new String[][]{f_2.a.a});
      }
    });
  }

  /**
   * Views are looked up lazily and kept by id. A null result is stored but reads back as a miss,
   * so a missing view is looked up again on every call.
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
