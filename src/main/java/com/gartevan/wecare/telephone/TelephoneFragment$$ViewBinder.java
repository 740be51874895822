/*
 * Connects the views of the telephone screen's layout to the fields of a TelephoneFragment, and
 * later detaches them. bind runs once per inflated view tree: for each id it fetches the required
 * view from source, casts it to the field's widget type and stores it in target. Five of those
 * views also get click listeners, and every one of them forwards to the single
 * target.onViewClicked, which switches on the view id. unbind later sets the same seventeen fields
 * back to null.
 */
package com.gartevan.wecare.telephone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gartevan.wecare.R;

/**
 * The type parameter lets one binder fill a TelephoneFragment or any subclass of it. The fields it
 * writes must stay non-private so that this class, in the same package, can assign them.
 */
public class TelephoneFragment$$ViewBinder<T extends TelephoneFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from source, and the description string names the
   * field in that error. castView reports a view of the wrong widget type the same way. Every id
   * listed here must therefore exist in the layout, and the order of lookups only decides which
   * failure is reported first.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each setOnClickListener attaches to whichever view was
    // fetched just before it, so a listener must stay directly after its own findRequiredView.
    View view;
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onViewClicked'");
    target.helpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'helpTv'");
    // DebouncingOnClickListener collapses rapid repeated clicks into one doClick call. target is
    // final so that the anonymous listener can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.emptyLayout = (LinearLayout) finder.castView(view, R.id.empty_layout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.head_img, "field 'headImg'");
    target.headImg = (ImageView) finder.castView(view, R.id.head_img, "field 'headImg'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv' and method 'onViewClicked'");
    target.nameTv = (EditText) finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.synchronization_btn, "field 'synchronizationBtn' and method 'onViewClicked'");
    target.synchronizationBtn = (Button) finder.castView(view, R.id.synchronization_btn, "field 'synchronizationBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    target.mainLayout = (LinearLayout) finder.castView(view, R.id.main_layout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.contact_gridview, "field 'contactGridview'");
    target.contactGridview = (GridView) finder.castView(view, R.id.contact_gridview, "field 'contactGridview'");
    view = finder.findRequiredView(source, R.id.record_btn, "field 'recordBtn'");
    target.recordBtn = (ImageView) finder.castView(view, R.id.record_btn, "field 'recordBtn'");
    view = finder.findRequiredView(source, R.id.contact_title, "field 'contactTitle'");
    target.contactTitle = (TextView) finder.castView(view, R.id.contact_title, "field 'contactTitle'");
    view = finder.findRequiredView(source, R.id.sosMsg, "field 'sosMsg'");
    target.sosMsg = (EditText) finder.castView(view, R.id.sosMsg, "field 'sosMsg'");
    view = finder.findRequiredView(source, R.id.voice_anim, "field 'voiceAnim'");
    target.voiceAnim = (ImageView) finder.castView(view, R.id.voice_anim, "field 'voiceAnim'");
    // A click here plays the SOS voice clip. TelephoneFragment.initView also adds a long-click
    // listener to this same view, and that one opens the delete-recording dialog.
    view = finder.findRequiredView(source, R.id.voice_layout, "field 'voiceLayout' and method 'onViewClicked'");
    target.voiceLayout = (FrameLayout) finder.castView(view, R.id.voice_layout, "field 'voiceLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.voice_tip, "field 'voiceTip'");
    target.voiceTip = (ImageView) finder.castView(view, R.id.voice_tip, "field 'voiceTip'");
    view = finder.findRequiredView(source, R.id.voice_length, "field 'voiceLength'");
    target.voiceLength = (TextView) finder.castView(view, R.id.voice_length, "field 'voiceLength'");
    view = finder.findRequiredView(source, R.id.voice_parent, "field 'voiceParent'");
    target.voiceParent = (RelativeLayout) finder.castView(view, R.id.voice_parent, "field 'voiceParent'");
    view = finder.findRequiredView(source, R.id.help_note_tv, "field 'helpNoteTv' and method 'onViewClicked'");
    target.helpNoteTv = (TextView) finder.castView(view, R.id.help_note_tv, "field 'helpNoteTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.none_voice_tv, "field 'noneVoiceTv'");
    target.noneVoiceTv = (TextView) finder.castView(view, R.id.none_voice_tv, "field 'noneVoiceTv'");
  }

  /**
   * Called through ButterKnife.unbind in onDestroyView. It clears every field that bind wrote, so
   * the fragment keeps no views after its view tree is gone. The listeners stay attached to the
   * views themselves.
   */
  @Override
  public void unbind(T target) {
    target.helpTv = null;
    target.emptyLayout = null;
    target.headImg = null;
    target.nameTv = null;
    target.synchronizationBtn = null;
    target.mainLayout = null;
    target.contactGridview = null;
    target.recordBtn = null;
    target.contactTitle = null;
    target.sosMsg = null;
    target.voiceAnim = null;
    target.voiceLayout = null;
    target.voiceTip = null;
    target.voiceLength = null;
    target.voiceParent = null;
    target.helpNoteTv = null;
    target.noneVoiceTv = null;
  }
}
