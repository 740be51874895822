/*
 * Butter Knife view binder for WatchFragment: bind looks up four views by id in the given source
 * and stores them, cast, in the fragment's fields, and unbind sets those same fields back to null.
 */
package com.gartevan.wecare.watch;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.gartevan.wecare.R;
import com.gartevan.wecare.view.GuideGallery;
import com.gartevan.wecare.view.MGridView;

public class WatchFragment$$ViewBinder<T extends WatchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field in the error raised when the id is absent or
    // the view has the wrong type.
    view = finder.findRequiredView(source, R.id.image_wall_gallery, "field 'mWallGallery'");
    target.mWallGallery = finder.castView(view, R.id.image_wall_gallery, "field 'mWallGallery'");
    view = finder.findRequiredView(source, R.id.gallery_point_linear, "field 'mPointLinear'");
    target.mPointLinear = finder.castView(view, R.id.gallery_point_linear, "field 'mPointLinear'");
    view = finder.findRequiredView(source, R.id.gridView1, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.gridView1, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.main_scrollview, "field 'mainScrollview'");
    target.mainScrollview = finder.castView(view, R.id.main_scrollview, "field 'mainScrollview'");
  }

  /**
   * Reached through ButterKnife.unbind in WatchFragment.onDestroyView, so the fragment drops its
   * references to the destroyed views.
   */
  @Override public void unbind(T target) {
    target.mWallGallery = null;
    target.mPointLinear = null;
    target.mGridView = null;
    target.mainScrollview = null;
  }
}
