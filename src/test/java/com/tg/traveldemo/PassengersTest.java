/*
 * These tests exercise the saved-passenger screens against the test server, starting from the two
 * passengers 张三 and 李秀英 that zhangsan has when the base class signs in. Each test opens
 * CommonMsgActivity and waits for its rows. It follows into the add or detail screen, then hands
 * that screen's result back with Robolectric's receiveResult so the list reloads. Server state is
 * read directly through saved(), so every change is checked both on screen and on the server. A
 * save returns 900 and a delete returns 901.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.tg.traveldemo.activity.CommonMsgActivity;
import com.tg.traveldemo.activity.SelectPersonsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the signed-in user's saved passengers (CommonMsgActivity, ComManInfoActivity), and refusals shown. */
public class PassengersTest extends SignedInTest {

	/**
	 * Card number of the passenger the tests add; one constant keeps what is typed and what the
	 * server is checked for the same.
	 */
	private static final String ZHAOLIU = "530102198507150031";

	@Test
	public void listsAndAddsPassengers() throws Exception {
		Activity list = open(CommonMsgActivity.class, null);
		// Both seeded passengers, in this order, must be listed before anything is clicked.
		ListView rows = passengers(list, 2);
		assertEquals("张三 11010519491231002X 13888001234\n李秀英 440524188001010014 13987654321\n", shown(rows));
		tap(list, "添加");
		Activity add = follow(list);
		// A new passenger has nothing to delete, so the add screen keeps its delete button hidden.
		assertEquals(View.GONE, add.findViewById(R.id.comman_delete).getVisibility());
		type(add, R.id.comman_name, "赵六");
		type(add, R.id.comman_cardno, ZHAOLIU);
		type(add, R.id.comman_telephone, "13600001111");
		tap(add, "保存");
		// The save goes to the server asynchronously, so the result code can only be read once the
		// screen has finished.
		waitFor(add::isFinishing);
		assertEquals(900, shadowOf(add).getResultCode());
		// The server keeps passengers in the order added, so the new one comes last.
		assertTrue(saved().endsWith("赵六 " + ZHAOLIU + " 13600001111\n"));
		// Robolectric does not route results between activities. This calls the list's
		// onActivityResult with the intent it started and the add screen's result.
		shadowOf(list).receiveResult(add.getIntent(), 900, shadowOf(add).getResultIntent());
		assertTrue(shown(passengers(list, 3)).endsWith("\n赵六 " + ZHAOLIU + " 13600001111\n"));
	}

	@Test
	public void deletingAPassengerRemovesItAndReloadsTheList() throws Exception {
		Activity list = open(CommonMsgActivity.class, null);
		ListView rows = passengers(list, 2);
		// Position 1 is 李秀英, the second seeded passenger.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		Activity info = follow(list);
		assertEquals("李秀英440524188001010014", text(info, R.id.comman_name) + text(info, R.id.comman_cardno));
		info.findViewById(R.id.comman_delete).performClick();
		// The delete button asks for confirmation first; nothing is removed until 删除 is pressed.
		press("删除");
		waitForToast("删除旅客成功!");
		assertTrue(info.isFinishing());
		assertEquals(901, shadowOf(info).getResultCode());
		assertFalse(saved().contains("李秀英"));
		shadowOf(list).receiveResult(info.getIntent(), 901, shadowOf(info).getResultIntent());
		// The reload after the result is asynchronous, so the test waits for the row count to
		// drop.
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("张三 11010519491231002X 13888001234\n", shown(rows));
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		Activity last = follow(list);
		last.findViewById(R.id.comman_delete).performClick();
		press("删除");
		waitFor(last::isFinishing);
		shadowOf(list).receiveResult(last.getIntent(), 901, shadowOf(last).getResultIntent());
		// Deleting down to zero rows checks that the list clears itself rather than keeping its
		// last row.
		waitFor(() -> rows.getChildCount() == 0); // the last one deleted, the list is empty
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		Activity list = open(CommonMsgActivity.class, null);
		tap(list, "添加");
		Activity add = follow(list);
		// Each case leaves exactly one field empty and names the toast expected for it.
		String[][] cases = {
				{"", ZHAOLIU, "13600001111", "请输入姓名"},
				{"赵六", "", "13600001111", "请输入证件号码"},
				{"赵六", ZHAOLIU, "", "请输入手机号码"}};
		// The same add screen is reused for every case, so all three fields are retyped each round
		// to clear the previous case's values.
		for (String[] c : cases) {
			type(add, R.id.comman_name, c[0]);
			type(add, R.id.comman_cardno, c[1]);
			type(add, R.id.comman_telephone, c[2]);
			tap(add, "保存");
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// A refused save keeps the screen open and sends nothing to the server.
		assertFalse(add.isFinishing());
		assertFalse(saved().contains("赵六"));
	}

	@Test
	public void serverRefusalsAreShownAsToasts() throws Exception {
		// This replaces the session token from the base class's sign-in.
		MyApplication.getInstance().setToken("not-a-token");
		open(CommonMsgActivity.class, null); // a session token the server never gave: 401
		waitForToast("未授权，请重新获取令牌");
		// This gives a valid session token again, but with an access token the passenger service
		// does not know.
		signIn("at-unknown");
		open(SelectPersonsActivity.class, null);
		waitForToast("用户未登录");
	}

	/** Each listed passenger as "name cardNo telephone". */
	private static String shown(ListView rows) {
		StringBuilder out = new StringBuilder();
		// Reads the rows the ListView has laid out (its children), not its adapter, so the text is
		// what the screen shows.
		for (int i = 0; i < rows.getChildCount(); i++) {
			out.append(text(rows.getChildAt(i), R.id.comitem_name, R.id.comitem_cardno, R.id.comitem_telephone)).append('\n');
		}
		return out.toString();
	}
}
