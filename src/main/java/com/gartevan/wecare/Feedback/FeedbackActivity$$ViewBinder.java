/*
 * Binds FeedbackActivity's five view fields to their ids in its layout and wires two of those
 * views to activity methods: the back view calls back() and the send button calls senMsg().
 * ButterKnife.bind(this) in onCreate triggers bind, so the fields are usable only after that call.
 * unbind nulls the fields but leaves the click listeners attached to the views.
 */
package com.gartevan.wecare.Feedback;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gartevan.wecare.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_tv, "field 'mBackTv' and method 'back'");
    target.mBackTv = finder.castView(view, R.id.back_tv, "field 'mBackTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.commonTitle, "field 'mCommonTitle'");
    target.mCommonTitle = finder.castView(view, R.id.commonTitle, "field 'mCommonTitle'");
    view = finder.findRequiredView(source, R.id.feedbackLv, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.feedbackLv, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.feedbackFaceEdt, "field 'mFeedbackFaceEdt'");
    target.mFeedbackFaceEdt = finder.castView(view, R.id.feedbackFaceEdt, "field 'mFeedbackFaceEdt'");
    view = finder.findRequiredView(source, R.id.feedbackSendBtn, "field 'mFeedbackSendBtn' and method 'senMsg'");
    target.mFeedbackSendBtn = finder.castView(view, R.id.feedbackSendBtn, "field 'mFeedbackSendBtn'");
    // DebouncingOnClickListener ignores further clicks until the first one has been handled, so a
    // quick double tap calls senMsg only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.senMsg();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mBackTv = null;
    target.mCommonTitle = null;
    target.mListView = null;
    target.mFeedbackFaceEdt = null;
    target.mFeedbackSendBtn = null;
  }
}
