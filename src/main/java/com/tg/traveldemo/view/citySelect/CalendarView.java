/*
 * Month calendar grid: the constructor binds 42 day cells and two arrow buttons, then setData
 * fills the cells for the month held in curCalendar. setData clears every cell and asks
 * getIndexAndCount where day 1 falls and how many days the month has. It then colours and enables
 * each day by comparing it with today, and finally updates the arrows and the month title. Arrow
 * clicks move curCalendar across a month boundary and redraw; a click on an enabled day writes its
 * time into resultTextView and notifies the OnDayChangeListener. Every step moves curCalendar, so
 * the order of calls matters.
 */
package com.tg.traveldemo.view.citySelect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.traveldemo.R;
import com.tg.traveldemo.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;

/* 日历 */
@SuppressLint("SimpleDateFormat")
public class CalendarView extends LinearLayout implements OnClickListener {

	private Context context;

	private ImageView beforeMonthImageView, afterMonthImageView;

	private TextView curDayTextView;

	private TextView resultTextView;

	public void setResultTextView(TextView resultTextView) {
		this.resultTextView = resultTextView;
	}

	/**
	 * toDayCalendar is captured once, with its time of day, when the view is built; curCalendar
	 * starts as its clone, so day comparisons line up to the millisecond.
	 */
	private Calendar curCalendar, toDayCalendar = Calendar.getInstance();

	/**
	 * The 42 day cells (six rows of seven) in grid order; setData reaches them by position.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.home_calendar, this);

		curDayTextView = (TextView) findViewById(R.id.curDayTextView);

		afterMonthImageView = (ImageView) findViewById(R.id.afterMonthImageView);
		beforeMonthImageView = (ImageView) findViewById(R.id.beforeMonthImageView);
		afterMonthImageView.setOnClickListener(this);
		beforeMonthImageView.setOnClickListener(this);

		textViews.add((TextView) findViewById(R.id.day0TextView));
		textViews.add((TextView) findViewById(R.id.day1TextView));
		textViews.add((TextView) findViewById(R.id.day2TextView));
		textViews.add((TextView) findViewById(R.id.day3TextView));
		textViews.add((TextView) findViewById(R.id.day4TextView));
		textViews.add((TextView) findViewById(R.id.day5TextView));
		textViews.add((TextView) findViewById(R.id.day6TextView));
		textViews.add((TextView) findViewById(R.id.day7TextView));
		textViews.add((TextView) findViewById(R.id.day8TextView));
		textViews.add((TextView) findViewById(R.id.day9TextView));
		textViews.add((TextView) findViewById(R.id.day10TextView));
		textViews.add((TextView) findViewById(R.id.day11TextView));
		textViews.add((TextView) findViewById(R.id.day12TextView));
		textViews.add((TextView) findViewById(R.id.day13TextView));
		textViews.add((TextView) findViewById(R.id.day14TextView));
		textViews.add((TextView) findViewById(R.id.day15TextView));
		textViews.add((TextView) findViewById(R.id.day16TextView));
		textViews.add((TextView) findViewById(R.id.day17TextView));
		textViews.add((TextView) findViewById(R.id.day18TextView));
		textViews.add((TextView) findViewById(R.id.day19TextView));
		textViews.add((TextView) findViewById(R.id.day20TextView));
		textViews.add((TextView) findViewById(R.id.day21TextView));
		textViews.add((TextView) findViewById(R.id.day22TextView));
		textViews.add((TextView) findViewById(R.id.day23TextView));
		textViews.add((TextView) findViewById(R.id.day24TextView));
		textViews.add((TextView) findViewById(R.id.day25TextView));
		textViews.add((TextView) findViewById(R.id.day26TextView));
		textViews.add((TextView) findViewById(R.id.day27TextView));
		textViews.add((TextView) findViewById(R.id.day28TextView));
		textViews.add((TextView) findViewById(R.id.day29TextView));
		textViews.add((TextView) findViewById(R.id.day30TextView));
		textViews.add((TextView) findViewById(R.id.day31TextView));
		textViews.add((TextView) findViewById(R.id.day32TextView));
		textViews.add((TextView) findViewById(R.id.day33TextView));
		textViews.add((TextView) findViewById(R.id.day34TextView));
		textViews.add((TextView) findViewById(R.id.day35TextView));
		textViews.add((TextView) findViewById(R.id.day36TextView));
		textViews.add((TextView) findViewById(R.id.day37TextView));
		textViews.add((TextView) findViewById(R.id.day38TextView));
		textViews.add((TextView) findViewById(R.id.day39TextView));
		textViews.add((TextView) findViewById(R.id.day40TextView));
		textViews.add((TextView) findViewById(R.id.day41TextView));

		// Cloning leaves the fixed reference for today untouched while curCalendar moves.
		curCalendar = (Calendar) toDayCalendar.clone();
		setData();
	}

	/**
	 * 日期改变监听
	 */
	public interface OnDayChangeListener {
		public void onDayChange();
	}

	private OnDayChangeListener dayChangeListener;

	public void setDayChangeListener(OnDayChangeListener dayChangeListener) {
		this.dayChangeListener = dayChangeListener;
	}

	/**
	 * Blanks and disables every cell, so cells filled by a longer month shown earlier keep no
	 * stale days.
	 */
	private void resetTextViews() {
		for (int i = 0, length = textViews.size(); i < length; i++) {
			setTextView(textViews.get(i), "", R.color.common_calendar_gray, R.color.common_transparent, false);
		}
	}

	public void setData() {
		resetTextViews();
		int[] array = getIndexAndCount();// 0为该月第一周的第几天,此时没有从0计数;总天数
		int index = 1; // 1号开始
		for (int i = 0, length = array[0] + array[1]; i < length; i++) { // i为42个TextView的index
			if (i < array[0]) {
				setTextView(textViews.get(i), "", R.color.common_calendar_gray, R.color.common_transparent, false);
			} else {
				curCalendar.set(Calendar.DAY_OF_MONTH, index);

				// Day 1 lands at cell index-1 because DAY_OF_WEEK counts from 1 (Sunday) and the
				// grid from 0; that cell was blanked one step earlier. Example: a 30-day month
				// starting on Wednesday gives index 4, so day 1 goes to cell 3 and day 30 to cell
				// 32.
				TextView temTextView = textViews.get(i - 1);
				// The tag holds the day's time in millis, which onClick copies into
				// resultTextView.
				temTextView.setTag(curCalendar.getTimeInMillis());

				boolean enabled = true;
				int textColor = R.color.common_calendar_gray;
				int bgColor = R.color.common_transparent;
				String text = CalendarUtil.millis2Calendar(curCalendar.getTimeInMillis(), "dd");
				// Calendar.compareTo yields -1, 0 or 1; 0 comes only for today's own cell, because
				// curCalendar keeps today's time of day.
				switch (curCalendar.compareTo(toDayCalendar)) {
				case -1:
					enabled = false;
					break;
				case 0:
					textColor = R.color.common_calendar_white;
					bgColor = R.color.common_calendar_today_bg;
					break;
				case 1:
					// Future days within 20 days of today stay selectable; later ones turn black
					// and disabled, and past days stay gray and disabled.
					if ((curCalendar.getTimeInMillis() - toDayCalendar.getTimeInMillis()) <= 20 * 24 * 60 * 60 * 1000l) {
						textColor = R.color.common_calendar_blue;
					} else {
						enabled = false;
						textColor = R.color.common_calendar_black;
					}
					bgColor = R.color.common_transparent;
					break;
				}
				setTextView(temTextView, text, textColor, bgColor, enabled);
				index++;
			}
		}

		// setData leaves curCalendar on the last day of the shown month, which setArrowEnable and
		// the arrow handlers rely on.
		setArrowEnable();
		curDayTextView.setText(CalendarUtil.millis2Calendar(curCalendar.getTimeInMillis(), "yyyy年MM月"));
	}

	/**
	 * A cell gets this view as its click listener only while enabled, so blank, past and distant
	 * cells never reach onClick.
	 */
	private void setTextView(TextView textView, String text, int textColor, int bgColor, boolean enabled) {
		textView.setText(text);
		textView.setEnabled(enabled);
		textView.setOnClickListener(enabled ? this : null);
		textView.setTextColor(this.getResources().getColor(textColor));
		textView.setBackgroundColor(this.getResources().getColor(bgColor));
	}

	/**
	 * Returns {weekday of day 1 (1 = Sunday), number of days}. Rolling day 1 back by one wraps to
	 * the last day of the same month, so the day read next is the month length. This leaves
	 * curCalendar on that last day.
	 */
	public int[] getIndexAndCount() {
		curCalendar.set(Calendar.DAY_OF_MONTH, 1);
		int index = curCalendar.get(Calendar.DAY_OF_WEEK);
		curCalendar.roll(Calendar.DAY_OF_MONTH, -1);
		int countDays = curCalendar.get(Calendar.DAY_OF_MONTH);
		return new int[] { index, countDays };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.beforeMonthImageView:
			// Going to day 1 and stepping back 24 hours lands in the previous month.
			curCalendar.set(Calendar.DAY_OF_MONTH, 1);
			curCalendar.setTimeInMillis(curCalendar.getTimeInMillis() - 24 * 60 * 60 * 1000);
			setData();
			break;
		case R.id.afterMonthImageView:
			// curCalendar sits on the last day of the month, so one more day crosses into the next
			// month.
			curCalendar.setTimeInMillis(curCalendar.getTimeInMillis() + 24 * 60 * 60 * 1000);
			setData();
			break;
		default:
			if (v instanceof TextView) {
				if (resultTextView != null) {
					TextView textView = (TextView) v;
					// Only day cells reach here, and each got its millis tag in setData.
					long millis = (Long) textView.getTag();

					resultTextView.setTag(millis);
					resultTextView.setText(CalendarUtil.getWeekDate(context, millis));
				}

				if (dayChangeListener != null) {
					dayChangeListener.onDayChange();
				}
			}
			break;
		}
	}

	/**
	 * Forward is allowed while the shown month's last day lies between today and about 180 days
	 * ahead; back only when the shown month's first day is after today, so months before today's
	 * can't be reached.
	 */
	private void setArrowEnable() {
		long curMillis = curCalendar.getTimeInMillis();
		long todayMillis = toDayCalendar.getTimeInMillis();
		afterMonthImageView.setEnabled(curMillis >= todayMillis && curMillis <= todayMillis + 30 * 24 * 60 * 60 * 1000l * 6);
		Calendar c = (Calendar) curCalendar.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		beforeMonthImageView.setEnabled(c.getTimeInMillis() > todayMillis);
	}

}
