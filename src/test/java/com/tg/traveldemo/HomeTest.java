/*
 * Drives the home screen under Robolectric in three ways. Each shortcut must open its own screen
 * with the expected type extra. A full ticket query must carry the origin, the chosen destination
 * and the picked day into the detail screen. A query with a field missing must only show a toast.
 * Results from the destination chooser are handed back to home with receiveResult before home's
 * fields are checked.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.traveldemo.activity.AboutVersionActivity;
import com.tg.traveldemo.activity.BounceActivity;
import com.tg.traveldemo.activity.CarpoolingIndexActivity;
import com.tg.traveldemo.activity.ChoiceEndCityActivity;
import com.tg.traveldemo.activity.CommonMsgActivity;
import com.tg.traveldemo.activity.ContactusActivity;
import com.tg.traveldemo.activity.MailingInvoicesActivity;
import com.tg.traveldemo.activity.MainActivity;
import com.tg.traveldemo.activity.MyOrderListActivity;
import com.tg.traveldemo.activity.RideDescActivity;
import com.tg.traveldemo.activity.TrickDetailActivity;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3: home's entries and the ticket query. */
public class HomeTest extends AppTest {

	@Test
	public void everyEntryOpensItsScreen() {
		MainActivity home = open(MainActivity.class, null);
		// Each row holds a view id, the expected screen class and the expected type extra. Null
		// stands for no extra, since getStringExtra returns null when the key is absent. The three
		// order-list shortcuts differ only in that extra: 0, 20 and 29.
		Object[][] entries = {
				{R.id.index_more, CarpoolingIndexActivity.class, null},
				{R.id.user_all, MyOrderListActivity.class, "0"},
				{R.id.user_nopay, MyOrderListActivity.class, "20"},
				{R.id.user_payed, MyOrderListActivity.class, "29"},
				{R.id.user_common, CommonMsgActivity.class, null},
				{R.id.user_mailing, MailingInvoicesActivity.class, null},
				{R.id.user_version, AboutVersionActivity.class, null},
				{R.id.index_contact, ContactusActivity.class, null},
				{R.id.index_backtick, BounceActivity.class, null},
				{R.id.index_intrues, RideDescActivity.class, null}};
		for (Object[] entry : entries) {
			home.findViewById((Integer) entry[0]).performClick();
			Activity screen = follow(home);
			assertEquals(entry[1], screen.getClass());
			assertEquals(entry[2], screen.getIntent().getStringExtra("type"));
		}
	}

	@Test
	public void aQueryCarriesTheOriginTheChosenDestinationAndDay() throws Exception {
		DestinationTest.session();
		MainActivity home = open(MainActivity.class, null);
		type(home, R.id.index_start, "昆明");
		home.findViewById(R.id.index_destination).performClick();
		Activity choice = follow(home);
		assertEquals(ChoiceEndCityActivity.class, choice.getClass());
		// The chooser receives the typed origin under the extra named end.
		assertEquals("昆明", choice.getIntent().getStringExtra("end"));
		ListView list = DestinationTest.list(choice);
		// Position 2 of the alphabetical list is 大理, after 保山 and 楚雄, as the trailing note lists
		// them.
		list.performItemClick(null, 2, 2); // B保山 C楚雄 D大理 ...
		// Hands the chooser's result code and intent back to home, as the system would on return,
		// so home can fill in the destination.
		shadowOf(home).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals("大理", text(home, R.id.index_destination));

		// the month's last open day
		TextView day = null;
		// The calendar grid has 42 cells, six rows of seven, reached by reflection through the
		// R.id fields day0TextView to day41TextView. The loop keeps overwriting day, so it ends on
		// the last enabled cell that shows a number.
		for (int i = 0; i < 42; i++) {
			TextView cell = home.findViewById(R.id.class.getField("day" + i + "TextView").getInt(null));
			if (cell.isEnabled() && cell.getText().length() > 0) {
				day = cell;
			}
		}
		day.performClick();
		// Cell text is a day of the current month, so a cell reading 28 gives this year and month
		// with day 28.
		LocalDate date = LocalDate.now().withDayOfMonth(Integer.parseInt(day.getText().toString()));
		// Expected text is the ISO date, a space and the short Chinese weekday. The replace turns
		// a 星期 form into the 周 form and leaves a 周 form as it is, so both give e.g. yyyy-MM-dd 周三.
		String shown = date + " " + date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINA).replace("星期", "周");
		assertEquals(shown, text(home, R.id.index_date));

		home.findViewById(R.id.index_querybtn).performClick();
		Activity detail = follow(home);
		assertEquals(TrickDetailActivity.class, detail.getClass());
		// text joins the given views' texts with single spaces, in the order of the ids.
		assertEquals("昆明 大理 " + shown, text(detail, R.id.td_start, R.id.td_end, R.id.td_date));
	}

	@Test
	public void missingFieldsAreToldBeforeAnyScreenOpens() {
		MainActivity home = open(MainActivity.class, null);
		home.findViewById(R.id.index_destination).performClick();
		// With no origin, tapping the destination only toasts. The final assertion also shows that
		// this tap started no chooser.
		assertEquals("请输入出发地", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.index_querybtn).performClick();
		assertEquals("请输入出发地", ShadowToast.getTextOfLatestToast());
		type(home, R.id.index_start, "昆明");
		home.findViewById(R.id.index_querybtn).performClick();
		assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.index_destination).performClick();
		Intent choice = shadowOf(home).getNextStartedActivity();
		// Feeds back result code 11 with end set to 大理 without running the chooser, so the date is
		// the only field left empty.
		shadowOf(home).receiveResult(choice, 11, new Intent().putExtra("end", "大理"));
		home.findViewById(R.id.index_querybtn).performClick();
		assertEquals("请选择出发日期", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity takes started intents from the front, one at a time. The one
		// chooser intent was already taken, so null proves that neither the early destination tap
		// nor any query tap started a screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}
