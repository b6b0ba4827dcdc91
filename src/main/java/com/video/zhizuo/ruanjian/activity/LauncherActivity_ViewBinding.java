/*
 * Butter Knife binding that assigns the splash container to LauncherActivity.mSplashContainer when
 * it is constructed, throwing if the view is missing. unbind clears both the field and its own
 * target reference.
 */
package com.video.zhizuo.ruanjian.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.video.zhizuo.ruanjian.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    this.target = target;
    target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    if (target != null) {
      target.mSplashContainer = null;
      target = null;
    }
  }
}
