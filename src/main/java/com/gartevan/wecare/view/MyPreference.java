/*
 * Preference whose constructors each set R.layout.preference_head as its layout and which keeps
 * the last view bound to it, so other code can reach that row's widgets through getBindView. The
 * getView, onCreateView and onBindView overrides log and then delegate to Preference.
 */
package com.gartevan.wecare.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.gartevan.wecare.R;

public class MyPreference extends Preference {
	private View bindView;

	@Override
	public void setLayoutResource(int layoutResId) {
		super.setLayoutResource(layoutResId);
	}

	/**
	 * Null until onBindView has run; each later bind replaces it with the newly bound view.
	 */
	public View getBindView() {
		return bindView;
	}

	public void setBindView(View bindView) {
		this.bindView = bindView;
	}

	public MyPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_head);
	}

	public MyPreference(Context context, AttributeSet att) {
		super(context, att);
		setLayoutResource(R.layout.preference_head);
	}

	public MyPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.preference_head);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		Log.e("tag", "onCreateView--------------------   parent: " + parent);
		// Inflates the layout resource set in the constructors. Preference.getView passes
		// the inflated view to onBindView, and it becomes the bind view.
		return super.onCreateView(parent);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		Log.e("tag", "onBindView--------------------  view: " + view);
		// Stored after the base class has bound the view.
		setBindView(view);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		Log.e("tag", "getView--------------------  convertView: " + convertView + "  parent: " + parent);
		return super.getView(convertView, parent);
	}

}
