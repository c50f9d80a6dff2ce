/*
 * Covers invoice mailing for a signed-in user against the test server: the orders listed for
 * mailing, the saved address, the chooser dialog and its edit screen, adding and deleting
 * addresses, and creating the mailing order. Assertions read both the screens and the server
 * through call, so each change made in the app is checked where it is stored. Results from the
 * address screen reach the mailing screen only through back, which passes result 900 to it before
 * the reloaded values are awaited.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.activity.MailingIncoicesInfoActivity;
import com.tg.traveldemo.activity.MailingInvoicesActivity;
import com.tg.traveldemo.activity.MainActivity;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: mailed invoices: the orders that can be mailed, the address, its chooser, add / edit / delete, the mailing order. */
@Config(qualifiers = "h1400dp") // a tall screen shows every row
public class MailingTest extends SignedInTest {

	/**
	 * Form fields in the order the save checks them. text joins them in this order, and the add
	 * test pairs them by index with its values and expected messages.
	 */
	private static final int[] FIELDS = {R.id.mailing_info_man, R.id.id_province, R.id.id_city, R.id.id_district,
			R.id.mailing_info_aginaddress, R.id.mailing_info_maillcode, R.id.mailing_info_telephone};

	@Test
	public void homeMailsTheInvoiceOfACheckedOrderToTheSavedAddress() throws IOException {
		MainActivity home = open(MainActivity.class, null);
		home.findViewById(R.id.user_mailing).performClick();
		Activity mailing = loaded(follow(home));
		// rows joins each row's texts, each followed by " | ".
		assertEquals(Arrays.asList("昆明-丽江 | 2018-06-16 | 09:00 | 服务费:2x3=6.0元 |",
				"昆明-楚雄 | 2018-06-12 | 14:20 | 服务费:1x3=3.0元 |"), rows(mailing.findViewById(R.id.mailing_list)));
		assertEquals("张三 13888001234 云南省昆明市五华区东风西路123号 650031", text(mailing, R.id.mailing_recepter,
				R.id.mailing_telephone, R.id.mailing_address, R.id.mailing_code));

		// Checks the first order, the one later missing from the server's mailable list.
		row(mailing, 0).findViewById(R.id.m_order_item_ck).performClick();
		tap(mailing, "确定");
		waitForToast("生成邮寄订单成功");
		assertTrue(mailing.isFinishing());
		// After the mailing order is created, the server lists only the other order, 201806100003,
		// as mailable.
		JSONArray mailable = JSON.parseObject(call("GET", "/ticket/rest/express/getOrder?token=" + ZHANGSAN, null))
				.getJSONArray("list");
		assertEquals(1, mailable.size());
		assertEquals("201806100003", mailable.getJSONObject(0).getString("id"));
		home.findViewById(R.id.user_mailing).performClick();
		tap(loaded(follow(home)), "确定"); // a new visit starts with nothing checked
		assertEquals("请选择需要邮寄发票的班次!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMailingOrderNeedsACheckedOrderAndAnAddress() throws IOException {
		signIn("at-lisi-5d07e9");
		Activity mailing = open(MailingInvoicesActivity.class, null);
		waitForToast("您暂时没有邮寄发票地址，请前往添加邮寄发票地址");
		// Without a saved address, the address block is hidden.
		assertEquals(View.GONE, mailing.findViewById(R.id.mailing_lladdress).getVisibility());
		tap(mailing, "确定");
		assertEquals("请选择需要邮寄发票的班次!", ShadowToast.getTextOfLatestToast());
		// The checkbox toggles. The first click checks the order, so the missing address is
		// reported next. The second click unchecks it and brings back the order message. The order
		// is checked before the address.
		row(mailing, 0).findViewById(R.id.m_order_item_ck).performClick();
		tap(mailing, "确定");
		assertEquals("请添加邮寄地址!", ShadowToast.getTextOfLatestToast());
		row(mailing, 0).findViewById(R.id.m_order_item_ck).performClick();
		tap(mailing, "确定");
		assertEquals("请选择需要邮寄发票的班次!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theChooserListsTheAddressesAndItsEditSavesOneThatTheScreenReloads() throws IOException {
		Activity mailing = loaded(open(MailingInvoicesActivity.class, null));
		Activity info = editFromChooser(mailing);
		// The chooser dialog stays open while the edit screen runs; it is checked again after the
		// save.
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		assertEquals("张三 云南省 昆明市 五华区 东风西路123号 650031 13888001234", text(info, FIELDS));
		type(info, R.id.mailing_info_aginaddress, "翠湖南路1号");
		tap(info, "保存");
		back(info, mailing);
		// The address line joins province, city, district and street with no separator. It shows
		// the new street only after the result has been passed back.
		waitFor(() -> text(mailing, R.id.mailing_address).equals("云南省昆明市五华区翠湖南路1号"));
		assertFalse(chooser.isShowing());
		// Still one address on the server, so saving from the edit screen changed the existing one
		// instead of adding another.
		assertEquals(1, addresses().size());
		assertEquals("翠湖南路1号", addresses().getJSONObject(0).getString("address"));
	}

	@Test
	public void deletingTheAddressAndAddingOneAfterTheFieldChecks() throws IOException {
		Activity mailing = loaded(open(MailingInvoicesActivity.class, null));
		Activity info = editFromChooser(mailing);
		info.findViewById(R.id.mailing_info_delete).performClick();
		// Confirms the deletion through the dialog's 删除 button.
		press("删除");
		back(info, mailing);
		waitForToast("您暂时没有邮寄发票地址，请前往添加邮寄发票地址");
		assertEquals(0, addresses().size());

		mailing.findViewById(R.id.mailing_addaddress).performClick();
		Activity add = follow(mailing);
		// The add screen starts with every field empty and, unlike the edit screen, without a
		// delete button.
		assertEquals("", text(add, FIELDS).trim());
		assertEquals(View.GONE, add.findViewById(R.id.mailing_info_delete).getVisibility());
		String[] values = {"王五", "云南省", "大理市", "大理镇", "人民路8号", "671000", "13600002222"};
		String[] checks = {"请输入收件人", "请输入省份", "请输入城市", "请输入区县", "请输入详细地址", "请输入邮政编码", "请输入联系电话"};
		// Each save with field i still empty shows that field's message, then field i is filled.
		// The first pass, with every field empty, gets 请输入收件人, so the checks stop at the first
		// empty field in FIELDS order.
		for (int i = 0; i < FIELDS.length; i++) {
			tap(add, "保存");
			assertEquals(checks[i], ShadowToast.getTextOfLatestToast());
			type(add, FIELDS[i], values[i]);
		}
		tap(add, "保存");
		back(add, mailing);
		waitFor(() -> text(mailing, R.id.mailing_recepter).equals("王五"));
		assertEquals("云南省大理市大理镇人民路8号", text(mailing, R.id.mailing_address));
		JSONObject saved = addresses().getJSONObject(0);
		// The id is dropped because the test does not fix its value; the rest must match the typed
		// values under the server's keys.
		saved.remove("id");
		assertEquals(JSON.parseObject("{\"name\":\"王五\",\"province\":\"云南省\",\"city\":\"大理市\",\"area\":\"大理镇\","
				+ "\"address\":\"人民路8号\",\"code\":\"671000\",\"mobile\":\"13600002222\"}"), saved);
	}

	/** Opens the address chooser, checks that it lists the saved address, and opens the row's edit screen. */
	private static Activity editFromChooser(Activity mailing) {
		mailing.findViewById(R.id.mailing_edit).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.addresslist_list);
		// The dialog's list fills in after it opens, so the test waits for a first row before
		// reading it.
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(Arrays.asList("云南省昆明市五华区东风西路123号 | 编辑 |"), rows(list));
		list.getChildAt(0).findViewById(R.id.address_item_edit).performClick();
		Activity info = follow(mailing);
		assertTrue(info instanceof MailingIncoicesInfoActivity);
		// The delete button shows only when an existing address is being edited.
		assertEquals(View.VISIBLE, info.findViewById(R.id.mailing_info_delete).getVisibility());
		return info;
	}

	/** Waits for the info screen to close with 900 and feeds that result back, as the system would. */
	private static void back(Activity info, Activity mailing) {
		// Waits until the screen is finishing; it must have set result code 900.
		waitFor(info::isFinishing);
		assertEquals(900, shadowOf(info).getResultCode());
		// Robolectric does not deliver results between activities by itself, so the same code is
		// passed to the mailing screen, with no data intent.
		shadowOf(mailing).receiveResult(info.getIntent(), 900, null);
	}

	private JSONArray addresses() throws IOException {
		// The saved addresses as the server stores them for the signed-in user.
		return JSON.parseObject(call("GET", "/ticket/rest/express/expressAddress?token=" + ZHANGSAN, null)).getJSONArray("list");
	}

	private static Activity loaded(Activity mailing) {
		// The screen counts as loaded once the recipient field has text, which comes from the
		// saved address.
		waitFor(() -> text(mailing, R.id.mailing_recepter).length() > 0);
		return mailing;
	}

	private static View row(Activity mailing, int i) {
		// getChildAt indexes only rows that are laid out, which is why the class asks for a tall
		// screen.
		return ((ListView) mailing.findViewById(R.id.mailing_list)).getChildAt(i);
	}
}
