/*
 * Connects each row view of the application-manager list to the fields of
 * AppMangerListAdapter.ViewHolder. ButterKnife.bind in the holder's constructor reaches bind here.
 * bind looks up seven ids in the inflated row and casts each view to its field's type. unbind
 * clears those same seven fields.
 */
package com.gartevan.wecare.ApplicationManager;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gartevan.wecare.R;

public class AppMangerListAdapter$ViewHolder$$ViewBinder<T extends AppMangerListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is absent from the row, so
    // the row layout must contain all seven ids.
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
    view = finder.findRequiredView(source, R.id.app_state_lyt, "field 'mAppmStateLyt'");
    target.mAppmStateLyt = finder.castView(view, R.id.app_state_lyt, "field 'mAppmStateLyt'");
  }

  /**
   * Nulling the fields lets the row views be released while the holder object itself stays
   * reachable.
   */
  @Override public void unbind(T target) {
    target.mIcon = null;
    target.mState = null;
    target.mAppName = null;
    target.mType = null;
    target.mSize = null;
    target.mVersion = null;
    target.mAppmStateLyt = null;
  }
}
