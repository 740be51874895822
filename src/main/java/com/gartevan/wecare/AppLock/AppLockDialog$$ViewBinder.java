package com.gartevan.wecare.AppLock;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gartevan.wecare.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class AppLockDialog$$ViewBinder<T extends com.gartevan.wecare.AppLock.AppLockDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each annotated view by id and assigns it to its field. A missing id throws, naming
   * the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_app_lock_tv_tip, "field 'tv_tip'");
    target.tv_tip = finder.castView(view, R.id.dialog_app_lock_tv_tip, "field 'tv_tip'");
    view = finder.findRequiredView(source, R.id.dialog_app_lock_np_time, "field 'np_time'");
    target.np_time = finder.castView(view, R.id.dialog_app_lock_np_time, "field 'np_time'");
    view = finder.findRequiredView(source, R.id.dialog_app_lock_btn_no, "field 'btn_no'");
    target.btn_no = finder.castView(view, R.id.dialog_app_lock_btn_no, "field 'btn_no'");
    view = finder.findRequiredView(source, R.id.dialog_app_lock_btn_yes, "field 'btn_yes'");
    target.btn_yes = finder.castView(view, R.id.dialog_app_lock_btn_yes, "field 'btn_yes'");
  }

  /**
   * Clears every bound field so the dialog no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.tv_tip = null;
    target.np_time = null;
    target.btn_no = null;
    target.btn_yes = null;
  }
}
