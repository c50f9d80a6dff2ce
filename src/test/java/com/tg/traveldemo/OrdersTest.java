/*
 * Exercises the order list against the test server. It covers the list filtered by the type extra,
 * each row's status text and action button, payment, and refund behind a confirmation dialog with
 * a signed request. It also covers the detail screen with its check-in code and map, and
 * pull-to-refresh. Lists open from home's shortcuts or directly with a type extra, and loaded
 * waits for rows before any check. Server state is read or changed through call, so a test can see
 * what the app sent or force a change the list has not yet shown.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tg.traveldemo.activity.AddresMapActivity;
import com.tg.traveldemo.activity.DoPayActivity;
import com.tg.traveldemo.activity.MainActivity;
import com.tg.traveldemo.activity.MyOrderListActivity;
import com.tg.traveldemo.activity.OrderInfoActivity;
import com.tg.traveldemo.activity.WicketActivity;
import com.tg.traveldemo.util.ConstantUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 8: my orders by status, pay, the signed refund, the detail with check-in code and map, pull to refresh. */
@Config(qualifiers = "h1400dp") // a tall screen shows every row
public class OrdersTest extends SignedInTest {

	@Test
	public void homeListsTheOrdersByStatusAndAnUnpaidOneGoesToPayment() {
		MainActivity home = open(MainActivity.class, null);
		home.findViewById(R.id.user_all).performClick();
		Activity all = loaded(follow(home));
		assertEquals("所有订单", all.getTitle());
		List<String> rows = rows(all);
		// All four orders appear in the all list; the filtered lists below are compared with
		// slices of it.
		assertEquals(Arrays.asList(
				"昆明西部汽车客运站 | 待支付 | 发车日期： | 2018-06-20 | ￥96.0 | 订单详情 | 去付款 |",
				"昆明西部汽车客运站 | 已出票 | 发车日期： | 2018-06-16 | ￥234.0 | 订单详情 | 退票 |",
				"昆明南部汽车客运站 | 已出票 | 发车日期： | 2018-06-12 | ￥65.0 | 订单详情 | 退票 |",
				"大理汽车客运站 | 已支付,未出票 | 发车日期： | 2018-06-25 | ￥45.0 | 订单详情 |"), rows);
		home.findViewById(R.id.user_payed).performClick();
		Activity issued = loaded(follow(home));
		assertEquals("已出票订单", issued.getTitle());
		// The subList end is exclusive, giving rows 1 and 2, the two issued orders. The paid but
		// not yet issued order is in neither filter.
		assertEquals(rows.subList(1, 3), rows(issued));
		home.findViewById(R.id.user_nopay).performClick();
		Activity unpaid = loaded(follow(home));
		assertEquals("待支付订单", unpaid.getTitle());
		assertEquals(rows.subList(0, 1), rows(unpaid));

		// On an unpaid row the action button reads 去付款 and opens payment for that order.
		row(unpaid, 0).findViewById(R.id.orderitem_actionbtn).performClick();
		Activity pay = follow(unpaid);
		assertTrue(pay instanceof DoPayActivity);
		assertEquals("201806150001", text(pay, R.id.orderNO));
		assertEquals("￥96.0", text(pay, R.id.orderPrice));
	}

	@Test
	public void eachOrderStatusHasItsTextAndTheFirstTicketDecidesTheAction() throws IOException {
		// order status, its tickets' statuses
		String[][] orders = {{"20", "0"}, {"29", "2"}, {"21", "1"}, {"22", "-1"}, {"-21", "-3"}, {"29", "3", "2"},
				{"29", "-4"}, {"29", "-5"}};
		// Builds one order object per row, with orderNo and status both set to the order status
		// and amount 100. For example, {"29","3","2"} becomes an issued order with tickets of
		// status 3 and 2.
		StringBuilder data = new StringBuilder();
		for (String[] o : orders) {
			StringBuilder tickets = new StringBuilder();
			for (int i = 1; i < o.length; i++) {
				// A comma goes before every ticket but the first.
				tickets.append(i > 1 ? "," : "").append("{\"status\":\"").append(o[i]).append("\"}");
			}
			data.append(data.length() > 0 ? "," : "").append("{\"orderNo\":\"").append(o[0]).append("\",\"amount\":\"100\",")
					.append("\"status\":\"").append(o[0]).append("\",\"goods\":{\"station\":{\"name\":\"站\"}},\"tickets\":[")
					.append(tickets).append("]}");
		}
		// Replaces the server's data with one user holding just these orders, then signs in again.
		serve("{\"apps\":{\"YOUR_APP_ID\":\"YOUR_APP_SECRET\"},\"users\":[{\"accessToken\":\"" + ZHANGSAN
				+ "\",\"orders\":[" + data + "]}]}");
		signIn(ZHANGSAN);
		Activity all = openList("0");
		List<String> shown = new ArrayList<>();
		// Records each row as its status text plus the button label, or - when the button is
		// hidden.
		for (int i = 0; i < orders.length; i++) {
			View button = row(all, i).findViewById(R.id.orderitem_actionbtn);
			shown.add(text(row(all, i), R.id.orderitem_status) + " "
					+ (button.getVisibility() == View.VISIBLE ? ((TextView) button).getText() : "-"));
		}
		// The sixth order is issued, but its first ticket has status 3, so it gets no refund
		// button. This holds although its second ticket has status 2, which gives 退票 in the second
		// order.
		assertEquals(Arrays.asList("待支付 去付款", "已出票 退票", "已支付,未出票 -", "正在出票 -", "交易关闭 -", "已出票 -",
				"已出票 -", "已出票 -"), shown);
	}

	@Test
	public void refundAsksFirstThenSendsTheSignedRequestAndShowsTheServersAnswer() throws IOException {
		Activity issued = openList("29");
		View refund = row(issued, 0).findViewById(R.id.orderitem_actionbtn);
		refund.performClick();
		// Cancelling the dialog only toasts 取消退票.
		press("取消");
		waitForToast("取消退票");
		refund.performClick();
		press("退票");
		waitForToast("退票成功");
		JSONArray tickets = JSON.parseObject(call("GET", "/api/rest/bus/order/201806120002", null)).getJSONArray("tickets");
		// Both tickets of the refunded order now carry status 3 on the server.
		assertEquals("3 3", tickets.getJSONObject(0).getString("status") + " " + tickets.getJSONObject(1).getString("status"));
		// nothing left to refund: the server's message
		refund.performClick();
		press("退票");
		waitForToast("该订单没有可退的车票");
	}

	@Test
	public void detailShowsTheServersOrderAndOpensCheckInAndMap() {
		Activity issued = openList("29");
		row(issued, 0).findViewById(R.id.orderitem_infobtn).performClick();
		Activity info = follow(issued);
		assertTrue(info instanceof OrderInfoActivity);
		// The detail is fetched from the server, so the test waits for the order code to appear.
		waitFor(() -> text(info, R.id.orderinfo_code).length() > 0);
		assertEquals("昆明西部汽车客运站 2018-06-16 ￥234.0 已出票 201806120002", text(info, R.id.orderinfo_station,
				R.id.orderinfo_date, R.id.orderinfo_price, R.id.orderinfo_status, R.id.orderinfo_code));

		info.findViewById(R.id.orderinfo_codimg).performClick();
		Activity wicket = follow(info);
		assertTrue(wicket instanceof WicketActivity);
		// The check-in screen gets the order code under strcode and shows an image for it.
		assertEquals("201806120002", wicket.getIntent().getStringExtra("strcode"));
		assertNotNull(((ImageView) wicket.findViewById(R.id.wicket_img)).getDrawable());
		info.findViewById(R.id.orderinfo_map).performClick();
		assertTrue(follow(info) instanceof AddresMapActivity);

		// An order id the server does not know makes the detail screen toast 订单不存在.
		open(OrderInfoActivity.class, new Intent().putExtra("oid", "201800000000"));
		waitForToast("订单不存在");
	}

	@Test
	public void pullingTheListDownReloadsItFromTheServer() throws IOException {
		Activity issued = openList("29");
		assertTrue(rows(issued).get(0).endsWith("退票 |"));
		String orderNo = "201806120002";
		// Refunds on the server without the list knowing, signed with ConstantUtil.sign over the
		// order number followed by the session token. Only a reload can then show the change.
		call("DELETE", "/api/rest/bus/order/" + orderNo + "?type=2", null,
				"sign", ConstantUtil.sign(orderNo + MyApplication.getInstance().getToken()));
		View pull = issued.findViewById(R.id.order_freshView);
		long t = SystemClock.uptimeMillis();
		// A downward drag on the refresh view at x 100: press at y 100, move through 150 and 250
		// to 300, and lift there, 200 pixels in all. Each event uses the same time t as both down
		// time and event time.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 250},
				{MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}};
		for (int[] m : moves) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
		}
		// After the reload both issued orders remain, but the first has lost its refund button and
		// now ends with 订单详情.
		waitFor(() -> rows(issued).size() == 2 && rows(issued).get(0).endsWith("订单详情 |"));
	}

	private static Activity openList(String type) {
		return loaded(open(MyOrderListActivity.class, new Intent().putExtra("type", type)));
	}

	private static Activity loaded(Activity list) {
		// Loaded means at least one row is shown; an empty list keeps this waiting.
		waitFor(() -> !rows(list).isEmpty());
		return list;
	}

	private static View row(Activity list, int i) {
		// getChildAt counts only rows that are laid out, and the tall-screen qualifier lets every
		// row be laid out.
		return ((ListView) list.findViewById(R.id.order_list)).getChildAt(i);
	}

	/** The texts of each shown row of the order list. */
	private static List<String> rows(Activity list) {
		return rows((ListView) list.findViewById(R.id.order_list));
	}
}
