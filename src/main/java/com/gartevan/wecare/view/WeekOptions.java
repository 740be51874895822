/*
 * Inflates seven day toggles and keeps them in step with a DaysOfWeek bit set. setDaysOfWeek
 * checks the toggles from the bits. Any toggle by the user rebuilds the bits from all seven
 * buttons, writes them into the held DaysOfWeek and reports them to the OnChangeListener.
 */
package com.gartevan.wecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.gartevan.wecare.R;

/**
 * A row of seven day toggles (layout wewk_options, Sunday first) that edits a DaysOfWeek.
 */
public class WeekOptions extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	public interface OnChangeListener {
		void onChange(int mDays);
	}

	/** Toggle ids by DaysOfWeek bit: Monday ... Sunday. */
	private static final int[] DAY_IDS = { R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday,
			R.id.friday, R.id.saturday, R.id.sunday };

	/**
	 * The button at index i stands for bit i, so this array follows the order of DAY_IDS.
	 */
	private final CompoundButton[] dayButtons = new CompoundButton[7];
	private DaysOfWeek daysOfWeek = new DaysOfWeek(0);
	private OnChangeListener onChangeListener;
	/**
	 * True while setDaysOfWeek checks buttons, so the callbacks this fires neither rewrite the
	 * bits nor notify the listener.
	 */
	private boolean showing;

	public WeekOptions(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.wewk_options, this);
		for (int i = 0; i < 7; i++) {
			dayButtons[i] = (CompoundButton) findViewById(DAY_IDS[i]);
			dayButtons[i].setOnCheckedChangeListener(this);
		}
	}

	public DaysOfWeek getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(DaysOfWeek daysOfWeek) {
		// The given object is kept itself, so later user changes are written into the caller's
		// DaysOfWeek.
		this.daysOfWeek = daysOfWeek;
		showing = true;
		for (int i = 0; i < 7; i++) {
			dayButtons[i].setChecked((daysOfWeek.getCoded() & (1 << i)) != 0);
		}
		showing = false;
	}

	public void setOnChangerListener(OnChangeListener listener) {
		onChangeListener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (showing) {
			return;
		}
		// Rebuilt from every button rather than flipping one bit: Monday and Sunday checked give 1
		// | 64 = 65.
		int days = 0;
		for (int i = 0; i < 7; i++) {
			if (dayButtons[i].isChecked()) {
				days |= 1 << i;
			}
		}
		daysOfWeek.setmDays(days);
		if (onChangeListener != null) {
			onChangeListener.onChange(days);
		}
	}
}
