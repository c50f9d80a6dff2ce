/*
 * Tests parts directly, outside their screens. These are the calendar's month view and its picking
 * rule, three list adapters' rows and section lookup, and the application's image loading from a
 * local HTTP server. Each part is built on the Robolectric application context, with no activity
 * around it.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tg.traveldemo.adapter.MyIndranceAdapter;
import com.tg.traveldemo.adapter.StationAdapter;
import com.tg.traveldemo.adapter.TickListAdapter;
import com.tg.traveldemo.entity.ClassBean;
import com.tg.traveldemo.entity.SortModel;
import com.tg.traveldemo.view.citySelect.CalendarView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 13: the parts that callers use directly. */
public class PartsTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void calendarOffersTodayAndTheNext20DaysWithMonthArrows() {
		// An empty attribute set is enough to construct the view outside a layout.
		CalendarView calendar = new CalendarView(context, Robolectric.buildAttributeSet().build());
		TextView result = new TextView(context);
		calendar.setResultTextView(result);
		// A one-element array lets the lambda record the callback, since captured locals must be
		// effectively final.
		boolean[] changed = {false};
		calendar.setDayChangeListener(() -> changed[0] = true);
		View before = calendar.findViewById(R.id.beforeMonthImageView);
		View after = calendar.findViewById(R.id.afterMonthImageView);
		LocalDate today = LocalDate.now();

		assertMonth(calendar, today, today);
		// The current month has no earlier month to go to, so the back arrow is disabled.
		assertFalse(before.isEnabled());
		TextView todayCell = cell(calendar, today.getDayOfMonth());
		// Today's cell carries the today background colour.
		assertEquals(context.getColor(R.color.common_calendar_today_bg), ((ColorDrawable) todayCell.getBackground()).getColor());
		after.performClick();
		assertMonth(calendar, today, today.plusMonths(1));
		assertTrue(before.isEnabled());
		before.performClick();
		assertMonth(calendar, today, today);

		// The last pickable day is 20 days ahead. Every month has at least 28 days, so that day
		// falls in this month or the next, and at most one forward step is needed.
		LocalDate last = today.plusDays(20);
		if (last.getMonthValue() != today.getMonthValue()) {
			after.performClick();
		}
		cell(calendar, last.getDayOfMonth()).performClick();
		String[] week = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
		// getValue runs from 1 for Monday to 7 for Sunday, so subtracting one indexes week. The
		// result text is the ISO date, a space and that weekday.
		assertEquals(last + " " + week[last.getDayOfWeek().getValue() - 1], result.getText().toString());
		assertTrue(changed[0]);
	}

	/** The month shown: its title, and which days can be picked (today up to 20 days ahead). */
	private static void assertMonth(CalendarView calendar, LocalDate today, LocalDate month) {
		TextView title = calendar.findViewById(R.id.curDayTextView);
		// The title shows the year and a two-digit month, following the pattern yyyy年MM月, so month
		// 6 appears as 06.
		assertEquals(month.format(DateTimeFormatter.ofPattern("yyyy年MM月")), title.getText().toString());
		for (int d = 1; d <= month.lengthOfMonth(); d++) {
			// Counts days from today to day d of the shown month; only 0 to 20 may be enabled. For
			// example, if today is the 25th of a 30-day month, next month's 15th is 20 days ahead
			// and enabled, but its 16th is not.
			long ahead = ChronoUnit.DAYS.between(today, month.withDayOfMonth(d));
			assertEquals("day " + d, ahead >= 0 && ahead <= 20, cell(calendar, d).isEnabled());
		}
	}

	private static TextView cell(View view, int day) {
		// Depth-first search for the first TextView whose text is the day in two digits, so day 5
		// matches 05. It returns null when none matches.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(String.format("%02d", day))) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = cell(((ViewGroup) view).getChildAt(i), day);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void adaptersShowTheirRows() {
		ListView parent = new ListView(context);
		ClassBean trip = new ClassBean();
		trip.setClassCode("K101");
		trip.setKind("直达");
		trip.setCarType("大型高一");
		trip.setStationLeg("345");
		trip.setSeats("45");
		trip.setResticket("12");
		trip.setPrice("138.0");
		// getView with no view to recycle inflates a fresh row.
		View row = new TickListAdapter(context, Arrays.asList(trip)).getView(0, null, parent);
		assertEquals("K101(直达   大型高一)", text(row, R.id.tickitem_toplefttxt));
		assertEquals("总45/剩12张", text(row, R.id.tickitem_toprighttxt));
		assertEquals("￥138.0", text(row, R.id.tickitem_price));
		// Distance is stationLeg in kilometres, and time is that distance divided by 60: 345 / 60
		// = 5.75 hours.
		assertEquals("345公里/约5.75小时", text(row, R.id.tickitem_timeandleng));

		MyIndranceAdapter terms = new MyIndranceAdapter(context, Arrays.asList("意外伤害", "医疗费用"));
		assertEquals(2, terms.getCount());
		View first = terms.getView(0, null, parent);
		assertEquals("意外伤害", text(first, R.id.indurance_item_title));
		// The first row is passed back as the view to reuse, and its title must now show the
		// second item.
		assertEquals("医疗费用", text(terms.getView(1, first, parent), R.id.indurance_item_title));

		List<SortModel> sites = new ArrayList<>();
		// Each string is a two-character name followed by its sort letter.
		for (String s : new String[] {"楚雄C", "大理D", "丽江L", "临沧L", "玉溪Y"}) {
			SortModel m = new SortModel();
			m.setName(s.substring(0, 2));
			m.setSortLetters(s.substring(2));
			sites.add(m);
		}
		StationAdapter stations = new StationAdapter(context, sites);
		// Gives the first position with the given letter: L first occurs at 丽江, index 2, and Y at
		// 4. A letter with no site gives -1.
		assertEquals(2, stations.getPositionForSection('L'));
		assertEquals(4, stations.getPositionForSection('Y'));
		assertEquals(-1, stations.getPositionForSection('B'));
		assertEquals(1, stations.getSectionForPosition('D'));
	}

	@Test
	public void displayLoadsTheImageIntoTheView() throws IOException {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/a.png")); // 200 x 120
		// Port 0 lets the system pick a free port, which getAddress reads back.
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/img/a.png", ex -> {
			// Answers requests to /img/a.png with status 200 and the png bytes, then closes the
			// exchange.
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		images.start();
		try {
			// stub.server is set to the local server's address before display runs. The image is
			// requested under an example host, and the test expects the bytes served here to
			// arrive.
			System.setProperty("stub.server", "http://127.0.0.1:" + images.getAddress().getPort());
			ImageView view = new ImageView(context);
			MyApplication.getInstance().display(view, "http://images.example/img/a.png");
			// Waits until the view's drawable becomes a BitmapDrawable, whose size must then match
			// the 200 x 120 png.
			waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
			assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
			assertEquals(120, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
		} finally {
			// Stops the server with no delay, even when an assertion has failed.
			images.stop(0);
		}
	}
}
