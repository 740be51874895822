package com.gartevan.wecare.AppLock;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gartevan.wecare.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class AppLockListAdapter$ViewHolder$$ViewBinder<T extends com.gartevan.wecare.AppLock.AppLockListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Binds the icon, the name and the toggle by id. A missing id throws, naming the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.app_name, "field 'mAppName'");
    target.mAppName = finder.castView(view, R.id.app_name, "field 'mAppName'");
    view = finder.findRequiredView(source, R.id.app_lock_state, "field 'mAppLockState'");
    target.mAppLockState = finder.castView(view, R.id.app_lock_state, "field 'mAppLockState'");
  }

  /**
   * Clears the holder's fields so it no longer holds views from the row.
   */
  @Override public void unbind(T target) {
    target.mIcon = null;
    target.mAppName = null;
    target.mAppLockState = null;
  }
}
