/*
 * Binds the activity's views to its fields and attaches their click handlers. Each view is looked
 * up by id, and the lookup fails when the id is missing from the layout. The view is then cast
 * into its field and given a listener that calls back into the activity. The order of the lookups
 * does not matter. Each one reuses the local variable only to attach that view's listener. unbind
 * clears the fields afterwards.
 */
package com.gartevan.wecare.ApplicationManager;

import android.view.View;

import com.gartevan.wecare.R;

public class AppMangerActivity$$ViewBinder<T extends com.gartevan.wecare.ApplicationManager.AppMangerActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * source is the root searched for views. With the activity itself as the target, that is its
   * content view.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only fills the error message raised when the view is absent.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'mBackTv' and method 'back'");
    target.mBackTv = finder.castView(view, R.id.back_tv, "field 'mBackTv'");
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled, so a double tap calls back() once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.allButton, "field 'mAllButton' and method 'clickmAllButton'");
    target.mAllButton = finder.castView(view, R.id.allButton, "field 'mAllButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.clickmAllButton();
      }
    });
    view = finder.findRequiredView(source, R.id.downloadButton, "field 'mDownloadButton' and method 'clickmDownloadButton'");
    target.mDownloadButton = finder.castView(view, R.id.downloadButton, "field 'mDownloadButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.clickmDownloadButton();
      }
    });
    view = finder.findRequiredView(source, R.id.app_manager_all, "field 'mAppManagerAll' and method 'clickmAllList'");
    target.mAppManagerAll = finder.castView(view, R.id.app_manager_all, "field 'mAppManagerAll'");
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
      // Only the position argument is passed on. clickmAllList looks the row up in its own list by
      // that index.
      @Override public void onItemClick(
        android.widget.AdapterView<?> p0,
        android.view.View p1,
        int p2,
        long p3
      ) {
        target.clickmAllList(p2);
      }
    });
    // This list and the next few views get a field but no listener. Their rows and clicks are
    // handled elsewhere.
    view = finder.findRequiredView(source, R.id.app_manager_download, "field 'mAppManagerDownload'");
    target.mAppManagerDownload = finder.castView(view, R.id.app_manager_download, "field 'mAppManagerDownload'");
    view = finder.findRequiredView(source, R.id.city_list, "field 'mCityList'");
    target.mCityList = finder.castView(view, R.id.city_list, "field 'mCityList'");
    view = finder.findRequiredView(source, R.id.load, "field 'mLoad' and method 'clickmLoad'");
    target.mLoad = finder.castView(view, R.id.load, "field 'mLoad'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.clickmLoad();
      }
    });
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = finder.castView(view, R.id.empty, "field 'mEmpty'");
    view = finder.findRequiredView(source, R.id.swipe_container_all, "field 'mSwipeContainerAll'");
    target.mSwipeContainerAll = finder.castView(view, R.id.swipe_container_all, "field 'mSwipeContainerAll'");
    view = finder.findRequiredView(source, R.id.swipe_container_down, "field 'mSwipeContainerDown'");
    target.mSwipeContainerDown = finder.castView(view, R.id.swipe_container_down, "field 'mSwipeContainerDown'");
  }

  /**
   * Clears only the field references. The listeners attached in bind stay on the views, which
   * still hold the target through those listeners.
   */
  @Override public void unbind(T target) {
    target.mBackTv = null;
    target.mAllButton = null;
    target.mDownloadButton = null;
    target.mAppManagerAll = null;
    target.mAppManagerDownload = null;
    target.mCityList = null;
    target.mLoad = null;
    target.mEmpty = null;
    target.mSwipeContainerAll = null;
    target.mSwipeContainerDown = null;
  }
}
