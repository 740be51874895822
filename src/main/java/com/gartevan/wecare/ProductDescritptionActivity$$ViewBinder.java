/*
 * Binds the annotated view fields of ProductDescritptionActivity to views from the given source
 * and clears them again. bind looks up each required id through the Finder and casts it to the
 * field's type. For the title and reload views it also attaches a debouncing click listener that
 * calls the target's title() or onClick(). unbind nulls the same six fields so the target keeps no
 * view references.
 */
package com.gartevan.wecare;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ProductDescritptionActivity$$ViewBinder<T extends ProductDescritptionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing any of these ids fails inside the Finder
    // instead of leaving a null field. The text argument names the field or method for that
    // failure's message.
    view = finder.findRequiredView(source, R.id.seekbar, "field 'seekbar'");
    target.seekbar = finder.castView(view, R.id.seekbar, "field 'seekbar'");
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.textview_title, "field 'mTextviewTitle' and method 'title'");
    target.mTextviewTitle = finder.castView(view, R.id.textview_title, "field 'mTextviewTitle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.title();
      }
    });
    view = finder.findRequiredView(source, R.id.button_reload, "field 'buttonReload' and method 'onClick'");
    target.buttonReload = finder.castView(view, R.id.button_reload, "field 'buttonReload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_error, "field 'layoutError'");
    target.layoutError = finder.castView(view, R.id.layout_error, "field 'layoutError'");
    view = finder.findRequiredView(source, R.id.button_back, "field 'mBtnBack'");
    target.mBtnBack = finder.castView(view, R.id.button_back, "field 'mBtnBack'");
  }

  @Override public void unbind(T target) {
    target.seekbar = null;
    target.webView = null;
    target.mTextviewTitle = null;
    target.buttonReload = null;
    target.layoutError = null;
    target.mBtnBack = null;
  }
}
