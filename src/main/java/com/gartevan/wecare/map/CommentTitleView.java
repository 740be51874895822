/*
 * A title bar view that inflates R.layout.comment_title into itself, showing a centered title with
 * a left and a right slot. Each slot holds an image button and a text view, and the setters show
 * one of the two and hide the other, so the last call decides which one appears. All four
 * clickable children share one listener that dispatches by view id to an optional
 * OnTitleClickListener. setRightBtnClick and setLeftClick replace that shared listener on the
 * buttons.
 */
package com.gartevan.wecare.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevan.wecare.R;

public class CommentTitleView extends RelativeLayout {
	private RelativeLayout leftLay;
	private TextView centerText;
	private RelativeLayout rightLay;
	private ImageButton leftBtn;
	private ImageButton rightbtn;
	private TextView leftText;
	private TextView rightText;
	/**
	 * Kept for initView, which inflates the layout from this context while the constructor is
	 * still running.
	 */
	private Context context;

	public CommentTitleView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CommentTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	public CommentTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * initView must run first because initListeners attaches listeners to the views it finds; in
	 * the other order those fields would still be null.
	 */
	private void init() {
		initView();
		initListeners();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.comment_title, this);
		leftBtn = (ImageButton) findViewById(R.id.comment_title_left);
		rightbtn = (ImageButton) findViewById(R.id.comment_title_right);
		centerText = (TextView) findViewById(R.id.comment_title_center);
		leftText = (TextView) findViewById(R.id.comment_title_left_text);
		rightText = (TextView) findViewById(R.id.comment_title_right_text);
		// The right slot starts without its button until setRightbtn is called.
		rightbtn.setVisibility(View.GONE);
	}

	/**
	 * A null or empty title is ignored, so the previous text stays.
	 */
	public void setCenterText(String title) {
		if (!TextUtils.isEmpty(title)) {
			centerText.setText(title);
		}
	}

	/**
	 * The int overload treats the value as a string resource id.
	 */
	public void setCenterText(int title) {
		centerText.setText(title);
	}

	/**
	 * Always hides the left button whatever the argument, then applies the visibility to the left
	 * text only, so passing VISIBLE puts the slot into text mode.
	 */
	public void setLeftVisibility(int visibility) {
		leftBtn.setVisibility(View.GONE);
		leftText.setVisibility(visibility);
	}
	
	public void setRightVisibility(int visibility) {
		rightText.setVisibility(visibility);
	}

	public void setRightText(String title) {
		rightbtn.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(title);
	}

	public void setRightText(int title) {
		rightbtn.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(title);
	}

	public void setLeftText(String title) {
		leftBtn.setVisibility(View.GONE);
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(title);
	}

	public void setLeftText(int title) {
		leftBtn.setVisibility(View.GONE);
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(title);
	}

	/**
	 * bg is a drawable resource id applied as the button background; the right text is hidden.
	 */
	public void setRightbtn(int bg) {
		rightText.setVisibility(View.GONE);
		rightbtn.setVisibility(View.VISIBLE);
		rightbtn.setBackgroundResource(bg);
	}

	private void initListeners() {
		leftBtn.setOnClickListener(onClickListener);
		rightbtn.setOnClickListener(onClickListener);
		leftText.setOnClickListener(onClickListener);
		rightText.setOnClickListener(onClickListener);
	}

	public void setLeftbtn(int bg) {
		leftText.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(bg);
	}

	/**
	 * A click is dropped while no OnTitleClickListener is set, because each branch checks for
	 * null.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_title_left:
				if (onTitleClickListener != null) {
					onTitleClickListener.onLeftBtnClick();
				}
				break;
			case R.id.comment_title_right:
				if (onTitleClickListener != null) {
					onTitleClickListener.onRightBtnClick();
				}
				break;
			case R.id.comment_title_left_text:
				if (onTitleClickListener != null) {
					onTitleClickListener.onLeftTextClick();
				}
				break;
			case R.id.comment_title_right_text:
				if (onTitleClickListener != null) {
					onTitleClickListener.onRightTextClick();
				}
				break;

			}

		}
	};
	public OnTitleClickListener onTitleClickListener = null;

	public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
		this.onTitleClickListener = onTitleClickListener;
	}

	/**
	 * The callbacks have empty bodies, so a subclass overrides only the clicks it cares about.
	 */
	public static abstract class OnTitleClickListener {
		public void onLeftBtnClick() {
		}

		public void onRightBtnClick() {
		}
		public void onLeftTextClick() {
		}

		public void onRightTextClick() {
		}
	}

	/**
	 * This replaces the shared listener on the right button, so onRightBtnClick stops firing; the
	 * right text still dispatches through it.
	 */
	public void setRightBtnClick(OnClickListener btnClick) {
		rightbtn.setOnClickListener(btnClick);
	}

	/**
	 * Same as setRightBtnClick but for the left button.
	 */
	public void setLeftClick(OnClickListener btnClick) {
		leftBtn.setOnClickListener(btnClick);
	}
}
