/*
 * Profile tab: a title bar, a name label that opens the user center, a VIP icon and a five-row
 * settings list. Both the label and the VIP icon first check UserManager's login state, opening
 * the logged-in screen or else RegisterActivity with a flag that differs between the two. The
 * label text is set during setup and again whenever a UserEvent arrives on the main thread. Views
 * come from a per-view cache emptied in onDestroyView.
 */
package com.video.zhizuo.ruanjian.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.activity.AboutUsActivity;
import com.video.zhizuo.ruanjian.activity.FeedbackActivity;
import com.video.zhizuo.ruanjian.activity.PrivacyActivity;
import com.video.zhizuo.ruanjian.adapter.MineMenuAdapter;
import com.video.zhizuo.ruanjian.base.BaseFragment;
import com.video.zhizuo.ruanjian.entity.UserEvent;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;
import com.video.zhizuo.ruanjian.loginAndVip.ui.RegisterActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.UserActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.VipActivity;
import com.video.zhizuo.ruanjian.util.UserManager;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Description:我的
 */
public final class MineFragment extends BaseFragment {
  /**
   * Maps each view id to its View; lazily created by findViewCached and cleared when the view is
   * destroyed.
   */
  private HashMap viewCache;

  /**
   * Static entry points used by the anonymous click listeners.
   */
  public static final void callOpenUserCenter(MineFragment fragment) {
    fragment.openUserCenter();
  }

  public static final void callOpenVip(MineFragment fragment) {
    fragment.openVip();
  }

  private final void openUserCenter() {
    UserManager userManager = UserManager.getInstance();
    Intrinsics.checkNotNullExpressionValue(userManager, "UserManager.getInstance()");
    // Logged-in users go to UserActivity; others go to RegisterActivity with false, whereas
    // openVip passes true.
    if (userManager.isLoggedIn()) {
      Pair[] params = new Pair[0];
      FragmentActivity hostActivity = this.requireActivity();
      Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
      AnkoInternals.internalStartActivity(hostActivity, UserActivity.class, params);
    } else {
      RegisterActivity.start(this.getContext(), false);
    }

  }

  private final void openVip() {
    UserManager userManager = UserManager.getInstance();
    Intrinsics.checkNotNullExpressionValue(userManager, "UserManager.getInstance()");
    // Same login branch as openUserCenter, but it targets VipActivity and passes true to
    // RegisterActivity.
    if (userManager.isLoggedIn()) {
      Pair[] params = new Pair[0];
      FragmentActivity hostActivity = this.requireActivity();
      Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
      AnkoInternals.internalStartActivity(hostActivity, VipActivity.class, params);
    } else {
      RegisterActivity.start(this.getContext(), true);
    }

  }

  private final void refreshUserName() {
    UserManager userManager = UserManager.getInstance();
    Intrinsics.checkNotNullExpressionValue(userManager, "UserManager.getInstance()");
    if (userManager.isLoggedIn()) {
      userManager = UserManager.getInstance();
      Intrinsics.checkNotNullExpressionValue(userManager, "UserManager.getInstance()");
      User user = userManager.getCurUser();
      Intrinsics.checkNotNullExpressionValue(user, "user");
      TextView personalView = (TextView)this.findViewCached(ViewIds.tv_personal);
      Intrinsics.checkNotNullExpressionValue(personalView, "tv_personal");
      String name;
      // Login type "1" shows the username; any other type, including null, shows the nickname.
      if (Intrinsics.areEqual("1", user.getLoginType())) {
        name = user.getUsername();
      } else {
        name = user.getNickName();
      }

      personalView.setText(name);
    } else {
      TextView personalView = (TextView)this.findViewCached(ViewIds.tv_personal);
      Intrinsics.checkNotNullExpressionValue(personalView, "tv_personal");
      // Logged-out placeholder text inviting the user to log in or register.
      personalView.setText("登录/注册");
    }

  }

  /**
   * MAIN thread mode is needed because refreshUserName sets text on a view.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void doEventMessage(UserEvent event) {
    this.refreshUserName();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_mine;
  }

  @Override
  protected void initView() {
    ((QMUITopBarLayout)this.findViewCached(ViewIds.top_bar)).setTitle("我的");
    // Registers for UserEvent, then fills the label from the current login state so it is correct
    // before any event arrives.
    this.registerEventBus();
    this.refreshUserName();
    ((TextView)this.findViewCached(ViewIds.tv_personal)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        MineFragment.callOpenUserCenter(MineFragment.this);
      }
    });
    ((ImageView)this.findViewCached(ViewIds.iv_vip)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        MineFragment.callOpenVip(MineFragment.this);
      }
    });
    // Icon order fixes the click positions handled below: user center, privacy policy, user
    // agreement, feedback, about us.
    final BaseQuickAdapter<Integer, BaseViewHolder> adapter = new MineMenuAdapter(CollectionsKt.arrayListOf(new Integer[]{R.mipmap.icon_set_usercenter,
            R.mipmap.icon_set_privacy_policy, R.mipmap.icon_set_user_agreement, R.mipmap.icon_set_feedback,
            R.mipmap.icon_set_about_us}));
    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public final void onItemClick(BaseQuickAdapter<?, ?> it, View view, int position) {
        Intrinsics.checkNotNullParameter(it, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 1>");
        Pair[] params;
        FragmentActivity hostActivity;
        MineFragment fragment;
        // Position 0 shares the login check of the name label. Positions 1 and 2 open the same
        // PrivacyActivity launcher with arguments 0 and 1. Positions outside 0 to 4 do nothing.
        switch(position) {
          case 0:
            MineFragment.callOpenUserCenter(MineFragment.this);
            break;
          case 1:
            PrivacyActivity.launcher.launch(MineFragment.this.getContext(), 0);
            break;
          case 2:
            PrivacyActivity.launcher.launch(MineFragment.this.getContext(), 1);
            break;
          case 3:
            fragment = MineFragment.this;
            params = new Pair[0];
            hostActivity = fragment.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
            AnkoInternals.internalStartActivity(hostActivity, FeedbackActivity.class, params);
            break;
          case 4:
            fragment = MineFragment.this;
            params = new Pair[0];
            hostActivity = fragment.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
            AnkoInternals.internalStartActivity(hostActivity, AboutUsActivity.class, params);
        }

      }
    });
    RecyclerView recyclerView = (RecyclerView)this.findViewCached(ViewIds.recycler_mine);
    Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_mine");
    // Vertical single-column list, one row per icon.
    recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
    recyclerView = (RecyclerView)this.findViewCached(ViewIds.recycler_mine);
    Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_mine");
    recyclerView.setAdapter(adapter);
  }

  /**
   * Called from onDestroyView; the map itself is kept and refilled on the next lookup.
   */
  public void clearViewCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  /**
   * Looks in the cache first, then under getView(); returns null and caches nothing when the
   * fragment has no view. A null lookup result is cached but counts as a miss next time, so it is
   * searched again.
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

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears cached Views so a recreated layout never receives Views from the destroyed one.
    this.clearViewCache();
  }
}
