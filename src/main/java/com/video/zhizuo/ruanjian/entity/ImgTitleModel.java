/*
 * Immutable pair of a drawable resource id and a caption, used as one home menu entry.
 */
package com.video.zhizuo.ruanjian.entity;

public final class ImgTitleModel {
  private final int img;
  private final String title;

  public ImgTitleModel(int img, String title) {
    this.img = img;
    this.title = title;
  }

  public final int getImg() {
    return img;
  }

  public final String getTitle() {
    return title;
  }
}
