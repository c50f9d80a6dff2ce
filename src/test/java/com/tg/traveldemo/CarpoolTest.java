/*
 * Drives the carpool flow under Robolectric against the test server. It goes from home to the
 * offer index, checks the horizontal picture strip and the offered rows, then opens an offer's
 * detail and the add-passenger form. Helpers open the passenger-type and birthday dialogs, drag
 * WheelViews with synthetic touches and confirm, and return what the form then shows. The tests
 * cover the order of field-by-field validation and a day wheel that follows month length and leap
 * years. Saved passengers are read back with customers().
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.activity.AddPassengerActivity;
import com.tg.traveldemo.activity.CarpoolingInfoActivity;
import com.tg.traveldemo.activity.MainActivity;
import com.tg.traveldemo.kankan.wheel.widget.WheelView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: carpool offers, the picture strip, the detail and a new passenger with type, birthday wheels and ID check. */
public class CarpoolTest extends SignedInTest {

	/**
	 * Covers the whole path; the new passenger is expected back as the third customer, with result
	 * code 900.
	 */
	@Test
	public void offersLeadToTheDetailWhereANewPassengerIsSaved() throws IOException {
		Activity home = open(MainActivity.class, null);
		home.findViewById(R.id.index_more).performClick();
		Activity index = follow(home);

		RecyclerView strip = index.findViewById(R.id.id_recyclerview_horizontal);
		assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) strip.getLayoutManager()).getOrientation());
		// The adapter holds nine pictures; the left-edge check that follows confirms the layout
		// runs horizontally once children are laid out.
		assertEquals(9, strip.getAdapter().getItemCount());
		// waitFor idles the main looper until at least two items are laid out.
		waitFor(() -> strip.getChildCount() > 1);
		assertTrue(strip.getChildAt(1).getLeft() > strip.getChildAt(0).getLeft());
		ImageView picture = strip.getChildAt(0).findViewById(R.id.id_index_gallery_item_image);
		assertTrue(picture.getDrawable() != null);

		ListView offers = index.findViewById(R.id.mListView);
		waitFor(() -> offers.getAdapter() != null);
		ListAdapter rows = offers.getAdapter();
		assertEquals(3, rows.getCount()); // the expired PC0004 is not offered
		// Each row is built directly with getView, independent of which rows the ListView has laid
		// out.
		View first = rows.getView(0, null, offers);
		assertEquals("昆明-->大理标识符：PC0001 | 发车时间：2099-06-20 08:30 | 拼车截止：2099-06-20 07:30 |", texts(first));
		assertTrue(texts(rows.getView(2, null, offers)).startsWith("大理-->丽江标识符：PC0003"));

		// Clicks position 0 with id 0; follow then opens whichever activity the index started.
		offers.performItemClick(first, 0, 0);
		Activity info = follow(index);
		assertTrue(info instanceof CarpoolingInfoActivity);
		info.findViewById(R.id.carpinfo_addperson).performClick();
		Activity add = follow(info);
		assertTrue(add instanceof AddPassengerActivity);

		// Position 1 is the second of the three types listed by chooseType.
		assertEquals("成人", chooseType(add, 1));
		type(add, R.id.add_pass_name, "王小明");
		type(add, R.id.add_pass_cardno, "11010519491231002X");
		WheelView[] wheels = openBirthday(add);
		// Moves the month wheel to index 2, the third month; year and day keep their opening
		// values, giving 1996-03-01.
		drag(wheels[1], 2);
		assertEquals("1996-03-01", confirm(add, wheels));
		add.findViewById(R.id.add_pass_btn).performClick();

		waitFor(add::isFinishing);
		assertEquals(900, shadowOf(add).getResultCode());
		// The data starts with two customers (the validation test asserts the count stays 2), so
		// the saved one is at index 2.
		JSONObject saved = customers().getJSONObject(2);
		assertEquals("王小明 11010519491231002X 成人 1996-03-01", saved.getString("name") + " " + saved.getString("cardNo")
				+ " " + saved.getString("type") + " " + saved.getString("birthday"));
	}

	/**
	 * Each click must stop at the first missing or wrong field with a toast and send nothing;
	 * afterwards the customer count is still 2.
	 */
	@Test
	public void theFormIsCheckedFieldByFieldBeforeAnythingIsSent() throws IOException {
		Activity add = open(AddPassengerActivity.class, null);
		View ok = add.findViewById(R.id.add_pass_btn);
		ok.performClick();
		assertEquals("请选择旅客类型！", ShadowToast.getTextOfLatestToast());
		assertEquals("军残", chooseType(add, 2));
		ok.performClick();
		assertEquals("请输入旅客姓名！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_pass_name, "王小明");
		ok.performClick();
		assertEquals("请输入身份证号码！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_pass_cardno, "110105194912310021"); // wrong check digit
		ok.performClick();
		assertEquals("请选择生日！", ShadowToast.getTextOfLatestToast());
		WheelView[] wheels = openBirthday(add);
		// Year index 47 is 1997, as the leap-year test shows, so every field is now filled.
		drag(wheels[0], 47);
		confirm(add, wheels);
		ok.performClick();
		// With all fields filled, only the ID check is left, and it rejects the number whose last
		// character differs.
		assertEquals("您输入的身份证号码无效！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(2, customers().size());
	}

	/**
	 * Indexes start at 0, so day item 30 is the 31st and month item 3 is April.
	 */
	@Test
	public void theDayWheelFollowsTheMonthAndLeapYears() {
		Activity add = open(AddPassengerActivity.class, null);
		assertEquals("1996-01-01", confirm(add, openBirthday(add))); // confirmed as it opens
		WheelView[] wheels = openBirthday(add); // opens on 1996-01-01
		drag(wheels[2], 30);
		assertEquals("1996-01-31", confirm(add, wheels)); // the day alone
		drag(wheels[1], 3); // April: the 31st becomes the 30th
		assertEquals("1996-04-30", confirm(add, wheels));
		drag(wheels[1], 1);
		// In leap year 1996, February clamps the day to the 29th; moving the year to 1997 clamps
		// it to the 28th.
		assertEquals("1996-02-29", confirm(add, wheels));
		drag(wheels[0], 47);
		assertEquals("1997-02-28", confirm(add, wheels));
		drag(wheels[1], 0);
		drag(wheels[2], 30); // January has the 31st again
		drag(wheels[0], 46);
		// Back in January, day index 30 is the 31st again, and moving to 1996 keeps it.
		assertEquals("1996-01-31", confirm(add, wheels));
		assertEquals("1996-01-01", confirm(add, openBirthday(add))); // as shown again, not the last date
	}

	/** Opens the type list, checks its items and clicks one; the type then shown. */
	private static String chooseType(Activity add, int position) {
		// Opening the type dialog makes it the latest dialog, which the next line reads.
		add.findViewById(R.id.add_pass_retype).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.passtype_list);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.append(list.getAdapter().getItem(i)).append(' ');
		}
		assertEquals("儿童 成人 军残 ", items.toString());
		// Clicks with the position also used as the id; the dialog must close once a type is
		// chosen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertFalse(dialog.isShowing());
		return text(add, R.id.add_pass_type);
	}

	/** Opens the birthday dialog; its year, month and day wheels. */
	private static WheelView[] openBirthday(Activity add) {
		add.findViewById(R.id.add_pass_rebierthday).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return new WheelView[] {dialog.findViewById(R.id.id_year), dialog.findViewById(R.id.id_month),
				dialog.findViewById(R.id.id_day)};
	}

	/** Presses 确定 of the birthday dialog; the birthday then shown on the form. */
	private static String confirm(Activity add, WheelView[] wheels) {
		// Reaches the confirm button through the wheel's root view, which is the dialog's window,
		// because the dialog object is not kept.
		wheels[0].getRootView().findViewById(R.id.birthday_chose_yes).performClick();
		return text(add, R.id.add_pass_berthday);
	}

	/** Drags the wheel with the finger, pixel by pixel, until the item is current, and lets go. */
	private static void drag(WheelView wheel, int item) {
		// All events share one timestamp; the wheel is expected to respond only to the y movement.
		long t = SystemClock.uptimeMillis();
		float y = 1000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Moves 1px per event, up to go to a higher item and down to go to a lower one, and stops
		// once the current item matches. The cap of 5000 steps ends the loop if the item is never
		// reached.
		for (int i = 0; i < 5000 && wheel.getCurrentItem() != item; i++) {
			y += wheel.getCurrentItem() < item ? -1 : 1;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		// Releases at the last position; callers read the result after the release.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
	}
}
