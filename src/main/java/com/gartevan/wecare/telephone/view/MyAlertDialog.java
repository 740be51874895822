/*
 * Builds a confirmation dialog in code rather than from a layout: a vertical column with a title
 * line, a message and a horizontal row of buttons. The setters return the dialog so they can be
 * chained before show(). The title stays hidden until setTitle is called. Both button setters
 * append to the same row through addButton, which dismisses the dialog before calling the caller's
 * listener.
 */
package com.gartevan.wecare.telephone.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevan.wecare.R;

/**
 * A question to confirm: an optional title, the message and the buttons in the order they are set. Each button
 * closes the dialog, then runs its listener.
 */
public class MyAlertDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttons;

    public MyAlertDialog(Activity activity) {
        this(activity, R.style.customDialog);
    }

    public MyAlertDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        float density = activity.getResources().getDisplayMetrics().density;
        // 16 dp converted to pixels, used for the outer padding and for the space above and below
        // the message; at density 2.0 it is 32 px.
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.white);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(activity);
        titleView.setTextAppearance(activity, R.style.text_normal);
        titleView.setVisibility(View.GONE);
        messageView = new TextView(activity);
        messageView.setTextAppearance(activity, R.style.text_normal);
        messageView.setPadding(0, padding, 0, padding);
        buttons = new LinearLayout(activity);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        // The content is fixed at 280 dp wide (560 px at density 2.0) and is as tall as what it
        // holds.
        setContentView(root, new ViewGroup.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public MyAlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        addButton(text, listener);
        return this;
    }

    /**
     * Adds a button exactly as setPositiveButton does; which one comes first on screen depends
     * only on the order of the calls.
     */
    public MyAlertDialog setCancelButton(String text, View.OnClickListener listener) {
        addButton(text, listener);
        return this;
    }

    private void addButton(String text, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is called without a null check, so callers must pass one; it runs
                // after dismiss() has been requested.
                listener.onClick(v);
            }
        });
        // Width 0 with weight 1 splits the row evenly: two buttons each get half, three get a
        // third.
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
