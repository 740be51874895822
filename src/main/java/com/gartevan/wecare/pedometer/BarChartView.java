package com.gartevan.wecare.pedometer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.db.chart.model.BarSet;
import com.gartevan.wecare.R;

import java.util.List;

/**
 * Builds the step history's bar chart (a williamchart BarChartView): bar i shows first[i] (and
 * second[i] beside it unless single) labelled options.get(i + 1); options.get(0) is the empty
 * label of the origin. A range (from, to] picks the bars at positions from+1..to.
 */
public class BarChartView {
	private Context mContext;
	private boolean isSingleView;
	private double[] first;
	private double[] second;
	private List<String> options;

	public BarChartView(Context context, boolean isSingleView) {
		mContext = context;
		this.isSingleView = isSingleView;
	}

	public void initData(double[] first, double[] second, List<String> options, String title) {
		this.first = first;
		this.second = second;
		this.options = options;
	}

	public View getBarChartView() {
		return getBarChartView(0.0, (double) first.length);
	}

	public View getBarChartView(double from, int to) {
		return getBarChartView(from, (double) to);
	}

	public View getBarChartView(double from, double to) {
		com.db.chart.view.BarChartView chart = new com.db.chart.view.BarChartView(mContext);
		chart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		BarSet firstSet = new BarSet();
		BarSet secondSet = new BarSet();
		double max = 0;
		for (int i = (int) from; i < to && i < first.length; i++) {
			String label = i + 1 < options.size() ? options.get(i + 1) : "";
			firstSet.addBar(label, (float) first[i]);
			max = Math.max(max, first[i]);
			if (!isSingleView) {
				secondSet.addBar(label, (float) second[i]);
				max = Math.max(max, second[i]);
			}
		}
		if (firstSet.size() == 0) {
			return chart;
		}
		firstSet.setColor(mContext.getResources().getColor(R.color.main_color_1));
		chart.addData(firstSet);
		if (!isSingleView) {
			secondSet.setColor(mContext.getResources().getColor(R.color.step_bg));
			chart.addData(secondSet);
		}
		int step = Math.max(1, (int) Math.ceil(max / 5));
		chart.setAxisBorderValues(0, step * 5, step);
		chart.show();
		return chart;
	}
}
