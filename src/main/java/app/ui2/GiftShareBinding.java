/*
 * Holds typed references to the children of a ConstraintLayout root: two nested ConstraintLayouts
 * with their icons, titles, subtitles, click areas and dividers, plus four Barrier helpers. bind
 * is the only factory here. It looks up each child under its resource id and stops at the first
 * one not found, throwing a NullPointerException that names it. Otherwise it builds the instance
 * through the constructor. There is no inflate method, so the caller supplies a view tree created
 * elsewhere, and every field stays fixed once the instance exists.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class GiftShareBinding implements ViewBinding {
  /**
   * The same view that was passed to bind, cast to ConstraintLayout; getRoot hands it back
   * unchanged.
   */
  public final ConstraintLayout rootView;

  /**
   * Barriers only position other children, yet they are required like any other child, so a
   * missing barrier fails bind just as a missing text view would.
   */
  public final Barrier barrierDivider;

  public final Barrier barrierGiftBottom;

  public final Barrier barrierGiftTop;

  public final Barrier barrierShareBottom;

  public final ConstraintLayout clGift;

  public final ConstraintLayout clShare;

  /**
   * Stored as a plain View with no cast, so any view type under gift_click_area is accepted;
   * shareClickArea and both dividers are handled the same way.
   */
  public final View giftClickArea;

  public final View giftDivider;

  public final ImageView ivGift;

  public final ImageView ivShare;

  public final View shareClickArea;

  public final View shareDivider;

  public final TextView tvGiftSubtitle;

  public final TextView tvGiftTitle;

  public final TextView tvShareSubtitle;

  public final TextView tvShareTitle;

  /**
   * Stores each argument as given with no null checks; only bind guarantees that every reference
   * is non-null, so a direct caller must supply all sixteen views itself.
   */
  public GiftShareBinding(ConstraintLayout rootView, Barrier barrierDivider,
      Barrier barrierGiftBottom, Barrier barrierGiftTop,
      Barrier barrierShareBottom, ConstraintLayout clGift,
      ConstraintLayout clShare, View giftClickArea, View giftDivider,
      ImageView ivGift, ImageView ivShare, View shareClickArea,
      View shareDivider, TextView tvGiftSubtitle, TextView tvGiftTitle,
      TextView tvShareSubtitle, TextView tvShareTitle) {
    this.rootView = rootView;
    this.barrierDivider = barrierDivider;
    this.barrierGiftBottom = barrierGiftBottom;
    this.barrierGiftTop = barrierGiftTop;
    this.barrierShareBottom = barrierShareBottom;
    this.clGift = clGift;
    this.clShare = clShare;
    this.giftClickArea = giftClickArea;
    this.giftDivider = giftDivider;
    this.ivGift = ivGift;
    this.ivShare = ivShare;
    this.shareClickArea = shareClickArea;
    this.shareDivider = shareDivider;
    this.tvGiftSubtitle = tvGiftSubtitle;
    this.tvGiftTitle = tvGiftTitle;
    this.tvShareSubtitle = tvShareSubtitle;
    this.tvShareTitle = tvShareTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up sixteen children in a fixed order and reports only the first one that is missing. For
   * example, with both iv_gift and tv_gift_title absent, the message names iv_gift, because it is
   * searched ninth and tv_gift_title fourteenth.
   */
  public static GiftShareBinding bind(View rootView) {
    // Each lookup leaves its id set when breaking out, so the error names the missing view.
    int id;
    missingId: {
      id = R.id.barrier_divider;
      // The cast throws ClassCastException if a view of another type sits under this id; that
      // failure is not turned into the missing-view message.
      Barrier barrierDivider = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierDivider == null) {
        break missingId;
      }

      id = R.id.barrier_gift_bottom;
      Barrier barrierGiftBottom = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierGiftBottom == null) {
        break missingId;
      }

      id = R.id.barrier_gift_top;
      Barrier barrierGiftTop = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierGiftTop == null) {
        break missingId;
      }

      id = R.id.barrier_share_bottom;
      Barrier barrierShareBottom = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierShareBottom == null) {
        break missingId;
      }

      id = R.id.cl_gift;
      ConstraintLayout clGift = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clGift == null) {
        break missingId;
      }

      id = R.id.cl_share;
      ConstraintLayout clShare = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clShare == null) {
        break missingId;
      }

      id = R.id.gift_click_area;
      View giftClickArea = ViewBindings.findChildViewById(rootView, id);
      if (giftClickArea == null) {
        break missingId;
      }

      id = R.id.gift_divider;
      View giftDivider = ViewBindings.findChildViewById(rootView, id);
      if (giftDivider == null) {
        break missingId;
      }

      id = R.id.iv_gift;
      ImageView ivGift = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivGift == null) {
        break missingId;
      }

      id = R.id.iv_share;
      ImageView ivShare = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.share_click_area;
      View shareClickArea = ViewBindings.findChildViewById(rootView, id);
      if (shareClickArea == null) {
        break missingId;
      }

      id = R.id.share_divider;
      View shareDivider = ViewBindings.findChildViewById(rootView, id);
      if (shareDivider == null) {
        break missingId;
      }

      id = R.id.tv_gift_subtitle;
      TextView tvGiftSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvGiftSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_gift_title;
      TextView tvGiftTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvGiftTitle == null) {
        break missingId;
      }

      id = R.id.tv_share_subtitle;
      TextView tvShareSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvShareSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_share_title;
      TextView tvShareTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvShareTitle == null) {
        break missingId;
      }

      // The root is cast only now, after all children were found, so a root that is not a
      // ConstraintLayout fails here with ClassCastException rather than earlier.
      return new GiftShareBinding((ConstraintLayout) rootView, barrierDivider, barrierGiftBottom,
          barrierGiftTop, barrierShareBottom, clGift, clShare, giftClickArea, giftDivider, ivGift,
          ivShare, shareClickArea, shareDivider, tvGiftSubtitle, tvGiftTitle, tvShareSubtitle,
          tvShareTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
