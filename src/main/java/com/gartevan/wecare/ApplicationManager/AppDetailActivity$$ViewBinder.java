/*
 * Wires the views of an app-detail screen into the activity's fields by resource id, and clears
 * them again. bind looks up each required view in the source, casts it to the field's declared
 * type and stores it on the target. The back view also gets a debounced click handler that calls
 * target.back(). unbind nulls every field that bind set, so it belongs after bind, once the views
 * are no longer needed.
 */
package com.gartevan.wecare.ApplicationManager;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gartevan.wecare.R;

public class AppDetailActivity$$ViewBinder<T extends AppDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description strings only name the field or method in ButterKnife's failure message
   * when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_tv, "field 'mBackTv' and method 'back'");
    target.mBackTv = finder.castView(view, R.id.back_tv, "field 'mBackTv'");
    // DebouncingOnClickListener suppresses rapid repeat taps, so a burst of clicks does not call
    // back() several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.state, "field 'mState'");
    target.mState = finder.castView(view, R.id.state, "field 'mState'");
    view = finder.findRequiredView(source, R.id.app_name, "field 'mAppName'");
    target.mAppName = finder.castView(view, R.id.app_name, "field 'mAppName'");
    view = finder.findRequiredView(source, R.id.type, "field 'mType'");
    target.mType = finder.castView(view, R.id.type, "field 'mType'");
    view = finder.findRequiredView(source, R.id.size, "field 'mSize'");
    target.mSize = finder.castView(view, R.id.size, "field 'mSize'");
    view = finder.findRequiredView(source, R.id.version, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.version, "field 'mVersion'");
    view = finder.findRequiredView(source, R.id.app_state_lyt, "field 'mAppStateLyt'");
    target.mAppStateLyt = finder.castView(view, R.id.app_state_lyt, "field 'mAppStateLyt'");
    view = finder.findRequiredView(source, R.id.app_detial_gv, "field 'mAppDetialGv'");
    target.mAppDetialGv = finder.castView(view, R.id.app_detial_gv, "field 'mAppDetialGv'");
    view = finder.findRequiredView(source, R.id.app_detial_concent, "field 'mAppDetialConcent'");
    target.mAppDetialConcent = finder.castView(view, R.id.app_detial_concent, "field 'mAppDetialConcent'");
  }

  /**
   * Only the field references are cleared; the click listener set in bind stays attached to the
   * view.
   */
  @Override public void unbind(T target) {
    target.mBackTv = null;
    target.mIcon = null;
    target.mState = null;
    target.mAppName = null;
    target.mType = null;
    target.mSize = null;
    target.mVersion = null;
    target.mAppStateLyt = null;
    target.mAppDetialGv = null;
    target.mAppDetialConcent = null;
  }
}
