/*
 * Connects HeadUserActivity's nine annotated fields to views in its layout. Each field is found by
 * id as a required view and cast to the field's declared type. The four option rows also get a
 * debounced click listener, and every one of these listeners calls target.onViewClicked with the
 * tapped view. unbind sets the same nine fields back to null.
 */
package com.gartevan.wecare.telephone.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gartevan.wecare.R;

public class HeadUserActivity$$ViewBinder<T extends com.gartevan.wecare.telephone.user.HeadUserActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the view is missing, findRequiredView fails, and the quoted description names the field
    // in the error.
    view = finder.findRequiredView(source, R.id.button_back, "field 'buttonBack'");
    target.buttonBack = finder.castView(view, R.id.button_back, "field 'buttonBack'");
    view = finder.findRequiredView(source, R.id.textview_title, "field 'textviewTitle'");
    target.textviewTitle = finder.castView(view, R.id.textview_title, "field 'textviewTitle'");
    view = finder.findRequiredView(source, R.id.user_icon_img, "field 'userIconImg'");
    target.userIconImg = finder.castView(view, R.id.user_icon_img, "field 'userIconImg'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.phone_tv, "field 'phoneTv'");
    target.phoneTv = finder.castView(view, R.id.phone_tv, "field 'phoneTv'");
    // This description also names onViewClicked because this view both fills a field and receives
    // a click handler.
    view = finder.findRequiredView(source, R.id.support_layout, "field 'supportLayout' and method 'onViewClicked'");
    target.supportLayout = finder.castView(view, R.id.support_layout, "field 'supportLayout'");
    // The debouncing listener lets rapid repeated taps open the target screen once instead of
    // several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        // All four rows share this handler, and the target tells them apart by the clicked view's
        // id.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_layout, "field 'helpLayout' and method 'onViewClicked'");
    target.helpLayout = finder.castView(view, R.id.help_layout, "field 'helpLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.feedback_layout, "field 'feedbackLayout' and method 'onViewClicked'");
    target.feedbackLayout = finder.castView(view, R.id.feedback_layout, "field 'feedbackLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.about_us_layout, "field 'aboutUsLayout' and method 'onViewClicked'");
    target.aboutUsLayout = finder.castView(view, R.id.about_us_layout, "field 'aboutUsLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the field references are cleared here. The click listeners set in bind stay attached to
   * the views.
   */
  @Override public void unbind(T target) {
    target.buttonBack = null;
    target.textviewTitle = null;
    target.userIconImg = null;
    target.nameTv = null;
    target.phoneTv = null;
    target.supportLayout = null;
    target.helpLayout = null;
    target.feedbackLayout = null;
    target.aboutUsLayout = null;
  }
}
