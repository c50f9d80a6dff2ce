/*
 * These tests cover choosing riders for a ticket. TrickDetailActivity opens SelectPersonsActivity,
 * which lists zhangsan's saved passengers with tick boxes and edit buttons and leads to a rider
 * add/edit screen. Results come back through Robolectric's receiveResult: 101 carries the chosen
 * riders to the detail screen, and 900 follows a save or delete so the list reloads. One test
 * calls StringUtil.IDCardValidate directly; it returns an empty string for a valid card number and
 * a message otherwise. Server state is read through saved() from SignedInTest.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tg.traveldemo.activity.SelectPersonsActivity;
import com.tg.traveldemo.activity.TrickDetailActivity;
import com.tg.traveldemo.util.StringUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 6: riders for a ticket (TrickDetail -> SelectPersons -> AddPersons) against the passenger service. */
public class RidersTest extends SignedInTest {

	/**
	 * Card number of the rider the tests add; it is also listed among the valid numbers in
	 * idCardRules.
	 */
	private static final String WANGWU = "530102198507150015";

	@Test
	public void picksSavedRidersAndRefusesOneAlreadyChosen() {
		// Trip start, end and date as the detail screen receives them; the date lies far in the
		// future.
		Intent intent = new Intent().putExtra("start", "昆明").putExtra("end", "大理").putExtra("date", "2099-06-20");
		TrickDetailActivity detail = open(TrickDetailActivity.class, intent);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("昆明 | → | 大理 | 出发日期： | 2099-06-20"));
		detail.findViewById(R.id.td_addbtn).performClick();
		Activity select = follow(detail);
		// With no rider chosen yet, the detail screen sends an empty "links" list to the selection
		// screen.
		assertEquals(0, ((List<?>) select.getIntent().getSerializableExtra("links")).size());
		ListView riders = passengers(select, 2);
		assertTrue(texts(riders).contains("张三 | 11010519491231002X"));
		assertTrue(texts(riders).contains("李秀英 | 440524188001010014"));

		// Confirming with nothing ticked is refused by a toast; the screen stays open.
		select.findViewById(R.id.select_okbtn).performClick();
		assertEquals("请选择乘车人", ShadowToast.getTextOfLatestToast());
		// Row 0 is 张三, the rider the detail screen later shows as chosen.
		View row = riders.getChildAt(0);
		row.findViewById(R.id.check).performClick();
		// a recycled row shows the tick of the rider it now holds
		assertFalse(((CheckBox) riders.getAdapter().getView(1, row, riders).findViewById(R.id.check)).isChecked());
		assertTrue(((CheckBox) riders.getAdapter().getView(0, row, riders).findViewById(R.id.check)).isChecked());
		select.findViewById(R.id.select_okbtn).performClick();
		assertTrue(select.isFinishing());
		// 101 is the code the detail screen gets with a chosen set of riders.
		assertEquals(101, shadowOf(select).getResultCode());
		shadowOf(detail).receiveResult(select.getIntent(), 101, shadowOf(select).getResultIntent());
		View chosen = detail.findViewById(R.id.td_users);
		// The chosen rider appears on the detail screen only after its onActivityResult has run.
		waitFor(() -> texts(chosen).equals("张三  11010519491231002X |"));

		// A fresh selection screen opened from the same detail screen, with 张三 already chosen
		// there.
		detail.findViewById(R.id.td_addbtn).performClick();
		Activity again = follow(detail);
		passengers(again, 2).getChildAt(0).findViewById(R.id.check).performClick();
		again.findViewById(R.id.select_okbtn).performClick();
		assertEquals("乘客张三已选过，不能重复选择", ShadowToast.getTextOfLatestToast());
		// The duplicate is refused and the screen stays open, so the chosen set on the detail
		// screen is unchanged.
		assertFalse(again.isFinishing());
	}

	@Test
	public void addsEditsAndDeletesARiderOnTheServer() throws Exception {
		SelectPersonsActivity select = open(SelectPersonsActivity.class, null);
		// 张三 is ticked before the add, edit and delete so the final confirm can show the selection
		// across the reloads.
		passengers(select, 2).getChildAt(0).findViewById(R.id.check).performClick();
		select.findViewById(R.id.select_adduser).performClick();
		Activity add = follow(select);
		// The rider screen opened for a new rider hides its delete button.
		assertEquals(View.GONE, add.findViewById(R.id.delete_person).getVisibility());
		type(add, R.id.name_person, "王五");
		type(add, R.id.cardnumber_person, WANGWU);
		type(add, R.id.phonenumber_person, "13500001111");
		saveAndReturn(select, add, R.id.add_person);
		assertTrue(saved().endsWith("王五 " + WANGWU + " 13500001111\n"));
		// After the reload the list holds three rows, with the new rider last.
		assertTrue(texts(passengers(select, 3)).contains("王五 | " + WANGWU));

		// Row 2 is the rider just added; its edit button opens the same screen filled in.
		passengers(select, 3).getChildAt(2).findViewById(R.id.edit).performClick();
		Activity edit = follow(select);
		assertEquals("王五" + WANGWU + "13500001111", text(edit, R.id.name_person) + text(edit, R.id.cardnumber_person)
				+ text(edit, R.id.phonenumber_person));
		type(edit, R.id.phonenumber_person, "13500002222");
		saveAndReturn(select, edit, R.id.add_person);
		// An edit replaces the rider on the server rather than adding one, so there are still
		// three lines.
		assertEquals(3, saved().split("\n").length);
		assertTrue(saved().endsWith("王五 " + WANGWU + " 13500002222\n"));

		passengers(select, 3).getChildAt(2).findViewById(R.id.edit).performClick();
		Activity delete = follow(select);
		delete.findViewById(R.id.delete_person).performClick();
		press("删除");
		waitFor(delete::isFinishing);
		// Deleting from this screen also returns 900, unlike CommonMsgActivity's detail screen,
		// which returns 901.
		assertEquals(900, shadowOf(delete).getResultCode());
		assertFalse(saved().contains("王五"));
		shadowOf(select).receiveResult(delete.getIntent(), 900, shadowOf(delete).getResultIntent());
		passengers(select, 2).getChildAt(0).findViewById(R.id.check).performClick();
		select.findViewById(R.id.select_okbtn).performClick(); // 张三, ticked before the reloads, is sent once
		// "linkman" is the extra that carries the chosen riders back to the caller.
		assertEquals(1, ((List<?>) shadowOf(select).getResultIntent().getSerializableExtra("linkman")).size());
	}

	@Test
	public void idCardRules() throws Exception {
		// Valid numbers include 18-digit ones with the last character as X or x and a 15-digit
		// one; the number is the assertion message, so a failure names it.
		for (String valid : new String[] {"11010519491231002X", "11010519491231002x", WANGWU, "530102900307153"}) {
			assertEquals(valid, "", StringUtil.IDCardValidate(valid));
		}
		// Each bad number breaks one check, and its message names that check, so a change to any
		// one check shows up in its own case.
		String[][] bad = {
				{"53010219850715001", "身份证号码长度应该为15位或18位。"},
				{"5301021985071500151", "身份证号码长度应该为15位或18位。"},
				{"53010219850715A015", "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。"},
				{"53010290030715X", "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。"},
				{"530102199013071537", "身份证月份无效。"},
				{"53010219900230153X", "身份证日期无效。"},
				{"530102901307153", "身份证月份无效。"},
				{"530102209901011233", "身份证生日不在有效范围。"},
				{"530102189912311236", "身份证生日不在有效范围。"},
				{"000102199003071533", "身份证地区编码错误。"},
				{"530102199003071538", "身份证无效，不是合法的身份证号码。"}};
		for (String[] c : bad) {
			assertEquals(c[0], c[1], StringUtil.IDCardValidate(c[0]));
		}
	}

	@Test
	public void addingARiderChecksNameCardAndPhone() throws Exception {
		SelectPersonsActivity select = open(SelectPersonsActivity.class, null);
		// Waits for the list to load before pressing add, so the screen is ready.
		passengers(select, 2);
		select.findViewById(R.id.select_add).performClick();
		Activity add = follow(select);
		// Each case has one wrong field. Empty fields come first, then the card number through
		// IDCardValidate's messages, then a 10-digit phone number.
		String[][] cases = {
				{"", WANGWU, "13500001111", "请填写乘客姓名"},
				{"王五", "", "13500001111", "请填写证件号码"},
				{"王五", WANGWU, "", "请填写联系电话"},
				{"王五", "530102198507150016", "13500001111", "身份证无效，不是合法的身份证号码。"},
				{"王五", "53010219850715", "13500001111", "身份证号码长度应该为15位或18位。"},
				{"王五", WANGWU, "1350000111", "请输入11位手机号码"}};
		for (String[] c : cases) {
			type(add, R.id.name_person, c[0]);
			type(add, R.id.cardnumber_person, c[1]);
			type(add, R.id.phonenumber_person, c[2]);
			add.findViewById(R.id.add_person).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// After every refusal the screen stays open and the server has no 王五.
		assertFalse(add.isFinishing());
		assertFalse(saved().contains("王五"));
	}

	/** Saves on the rider screen, expects 900 and hands it back to the list, which reloads. */
	private static void saveAndReturn(Activity select, Activity screen, int button) {
		screen.findViewById(button).performClick();
		// Saving is asynchronous; the result code is only set once the screen finishes.
		waitFor(screen::isFinishing);
		assertEquals(900, shadowOf(screen).getResultCode());
		shadowOf(select).receiveResult(screen.getIntent(), 900, shadowOf(screen).getResultIntent());
	}
}
