/*
 * A non-selectable preference row drawn from preference_head that holds a title and a back-button
 * listener. Each setter calls notifyChanged so the row is bound again, and onBindView then pushes
 * the current title and listener into the views.
 */
package com.gartevan.wecare.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gartevan.wecare.HeadClickListener;
import com.gartevan.wecare.R;

/**
 * The title bar of a preference screen (layout preference_head): a back button and the screen's title.
 */
public class PreferenceHead extends Preference {
	private String headTitle;
	private HeadClickListener headClickListener;

	public PreferenceHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_head);
		setSelectable(false);
	}

	public void setHeadTitle(String title) {
		headTitle = title;
		notifyChanged();
	}

	public void setHeadClickListener(HeadClickListener listener) {
		headClickListener = listener;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(R.id.title)).setText(headTitle);
		// Passing the stored listener as is means a null listener leaves the back view with no
		// click handler.
		view.findViewById(R.id.preference_back).setOnClickListener(headClickListener);
	}
}
