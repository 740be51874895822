/*
 * Connects the lock-manager screen's views to the activity's fields and handlers, and clears those
 * fields again in unbind. In bind, each view is looked up by id as a required view and cast to its
 * field type. Where a handler exists, a listener on that view forwards the event to the matching
 * activity method.
 */
package com.gartevan.wecare.AppLock;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gartevan.wecare.R;

public class AppLockMangerActivity$$ViewBinder<T extends com.gartevan.wecare.AppLock.AppLockMangerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_tv, "field 'mBackTv' and method 'back'");
    target.mBackTv = finder.castView(view, R.id.back_tv, "field 'mBackTv'");
    // DebouncingOnClickListener filters rapid repeat taps before calling doClick, so a double tap
    // does not run back() twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.allOpenButton, "field 'mAllOpenButton' and method 'clickAllOpenButton'");
    target.mAllOpenButton = finder.castView(view, R.id.allOpenButton, "field 'mAllOpenButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAllOpenButton();
      }
    });
    view = finder.findRequiredView(source, R.id.allCloseButton, "field 'mAllCloseButton' and method 'clickAllCloseButton'");
    target.mAllCloseButton = finder.castView(view, R.id.allCloseButton, "field 'mAllCloseButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAllCloseButton();
      }
    });
    // The list gets an item-click listener instead of a click listener, and only the clicked
    // position p2 is passed on. The row view and the id are dropped.
    view = finder.findRequiredView(source, R.id.app_manager_download, "field 'mAppManagerDownload' and method 'clickmAllList'");
    target.mAppManagerDownload = finder.castView(view, R.id.app_manager_download, "field 'mAppManagerDownload'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.clickmAllList(p2);
      }
    });
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = finder.castView(view, R.id.empty, "field 'mEmpty'");
    view = finder.findRequiredView(source, R.id.swipe_container_down, "field 'mSwipeContainerDown'");
    target.mSwipeContainerDown = finder.castView(view, R.id.swipe_container_down, "field 'mSwipeContainerDown'");
    // The password and load views get only a click listener. No field keeps them, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.password, "method 'clickPassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.load, "method 'clickmLoad'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickmLoad();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulls only the six fields set in bind. The listeners stay attached to their views.
    target.mBackTv = null;
    target.mAllOpenButton = null;
    target.mAllCloseButton = null;
    target.mAppManagerDownload = null;
    target.mEmpty = null;
    target.mSwipeContainerDown = null;
  }
}
