/*
 * Tests the destination picker ChoiceEndCityActivity under Robolectric. Helpers open it for an
 * origin, wait for its site list and read each row as an optional letter header plus the site
 * name. touch() hits the SideBar in a letter's band to test jumps, the search box filters by
 * characters, full pinyin or initials, and a pick returns result 11 with the site under "end".
 * Other tests cover the offline fallback to the last good answer, the located city through a
 * shadowed Geocoder, and PinyinComparator and SearchUtil.getWordType on their own.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.activity.ChoiceEndCityActivity;
import com.tg.traveldemo.adapter.StationAdapter;
import com.tg.traveldemo.entity.SortModel;
import com.tg.traveldemo.util.PinyinComparator;
import com.tg.traveldemo.util.SearchUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Job 5: choosing the destination among the origin's sites. */
public class DestinationTest extends AppTest {

	/** A session token through the app's own splash screen (HomeTest uses it too). */
	static void session() {
		// Opening the splash screen starts the token request; waiting for a non-empty token means
		// the session is ready.
		open(LuncherActivity.class, null);
		waitFor(() -> !MyApplication.getInstance().getToken().isEmpty());
	}

	static ChoiceEndCityActivity choose(String origin) {
		// The origin goes in the "end" extra, the same key the picked site comes back under.
		return open(ChoiceEndCityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChoiceEndCityActivity.class).putExtra("end", origin));
	}

	static ListView list(Activity choice) {
		ListView list = choice.findViewById(R.id.country_lvcountry);
		// The adapter appears once the site answer is processed, so a non-null adapter means the
		// list is loaded.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The rows as shown: a letter header where one is visible, then the site. */
	static String sites(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView letter = row.findViewById(R.id.tv_letter);
			// Only the first row of a letter group shows its header, which gives "D大理德宏" for the
			// two D sites.
			out.append(letter.getVisibility() == View.VISIBLE ? " " + letter.getText() : "")
					.append(((TextView) row.findViewById(R.id.contact)).getText());
		}
		return out.toString().trim();
	}

	private static String shown(ListView list) {
		List<String> names = new ArrayList<>();
		// Reads the adapter's current models, so it reflects the search filter rather than the
		// rows drawn on screen.
		for (SortModel m : ((StationAdapter) list.getAdapter()).getContacts()) {
			names.add(m.getName());
		}
		return String.join(",", names);
	}

	/** Touches the side bar at the letter's band (27 equal bands, A..Z and #). */
	private static void touch(View sideBar, int action, char letter) {
		// Aims at the band's middle: 'Q' is index 16, and on a 540px bar 540 * 16.5 / 27 = 330.
		float y = sideBar.getHeight() * ((letter - 'A') + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
		// Idles the main looper so the list selection is done before the assertion.
		waitFor(() -> true);
	}

	@Test
	public void sitesAreSortedByPinyinWithLetterJumpSearchAndPick() throws Exception {
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
		// Two extra sites give the D and L groups a second entry each, 13 sites in all.
		data.getJSONObject("sites").getJSONArray("昆明").addAll(JSON.parseArray(
				"[{\"site\":\"临沧\",\"stationCode\":\"KM112\"},{\"site\":\"德宏\",\"stationCode\":\"KM113\"}]"));
		serve(data.toJSONString());
		session();
		ChoiceEndCityActivity choice = choose("昆明");
		ListView list = list(choice);
		assertEquals("B保山 C楚雄 D大理德宏 L丽江临沧 M蒙自 P普洱 Q曲靖 T腾冲 X香格里拉 Y玉溪 Z昭通", sites(list));

		View sideBar = choice.findViewById(R.id.sidrbar);
		touch(sideBar, MotionEvent.ACTION_DOWN, 'Q');
		// Q's group starts at row 8: rows 0 to 7 are the B, C, two D, two L, M and P sites.
		assertEquals(8, list.getSelectedItemPosition());
		touch(sideBar, MotionEvent.ACTION_MOVE, 'E'); // no site under E: the list stays
		assertEquals(8, list.getSelectedItemPosition());
		touch(sideBar, MotionEvent.ACTION_UP, 'E');

		EditText search = choice.findViewById(R.id.city_search_edittext);
		search.setText("大");
		assertEquals("大理", shown(list));
		// The side bar is hidden while filtering; clearing the search brings back all 13 rows and
		// the bar.
		assertEquals(View.INVISIBLE, sideBar.getVisibility());
		// "li" matches both sites whose pinyin starts with li, and "xgll" matches by initials.
		search.setText("li");
		assertEquals("丽江,临沧", shown(list));
		search.setText("xgll");
		assertEquals("香格里拉", shown(list));
		search.setText("");
		assertEquals(13, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, sideBar.getVisibility());

		// Filters down to one row and clicks position 0, so the pick follows the filtered list.
		search.setText("dh");
		list.performItemClick(null, 0, 0);
		assertEquals(11, shadowOf(choice).getResultCode());
		assertEquals("德宏", shadowOf(choice).getResultIntent().getStringExtra("end"));
		assertTrue(choice.isFinishing());
	}

	/**
	 * Starts offline: there is no data and an error toast, and the side bar and search must work
	 * on the empty list.
	 */
	@Test
	public void offlineUsesTheLastGoodAnswerAndErrorsAreShown() {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// A null active network is how the test makes the app see no connection.
		shadowOf(net).setActiveNetworkInfo(null);
		ChoiceEndCityActivity empty = choose("昆明");
		assertEquals("获取数据失败，请检查网络连接！", ShadowToast.getTextOfLatestToast());
		touch(empty.findViewById(R.id.sidrbar), MotionEvent.ACTION_DOWN, 'D'); // nothing loaded: nothing to jump to
		((EditText) empty.findViewById(R.id.city_search_edittext)).setText("大");
		// A stored answer that has no site list gives an empty list.
		MyApplication.getInstance().setEndJson("{}"); // an answer without a site list
		assertEquals("", sites(list(choose("昆明"))));

		shadowOf(net).setActiveNetworkInfo(online);
		session();
		// This online load of 昆明 becomes the last good answer; the later offline list matches its
		// 11 sites, so the failed 上海 request did not replace it.
		list(choose("昆明"));
		choose("上海");
		waitForToast("暂无该出发地的班次");
		shadowOf(net).setActiveNetworkInfo(null);
		assertEquals("B保山 C楚雄 D大理 L丽江 M蒙自 P普洱 Q曲靖 T腾冲 X香格里拉 Y玉溪 Z昭通", sites(list(choose("昆明"))));
	}

	/** The address service answers a street in 昆明市 wherever the device is. */
	@Implements(Geocoder.class)
	public static class KunmingGeocoder {
		/**
		 * Reporting the geocoder as present lets the app use it.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Returns one fixed address with locality 昆明市 for any coordinates; the test then expects
		 * the located label to read 昆明.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "云南省昆明市五华区东风西路123号");
			address.setLocality("昆明市");
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = KunmingGeocoder.class)
	public void theLocatedCityCanBePicked() {
		// Grants the permission and sets a last known GPS fix, so the activity can locate the
		// device without a real fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.04);
		here.setLongitude(102.71);
		// The fix is stamped with the current time.
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		session();
		ChoiceEndCityActivity choice = choose("昆明");
		TextView located = choice.findViewById(R.id.city_locate_state);
		// The label is filled asynchronously, so the test waits for it before clicking.
		waitFor(() -> "昆明".contentEquals(located.getText()));
		located.performClick();
		assertEquals(11, shadowOf(choice).getResultCode());
		assertEquals("昆明", shadowOf(choice).getResultIntent().getStringExtra("end"));
	}

	@Test
	public void pinyinOrderPutsHashLastAndSearchTellsInputKinds() {
		List<SortModel> models = new ArrayList<>();
		for (String[] m : new String[][] {{"#", "1号站"}, {"Z", "昭通"}, {"D", "德宏"}, {"D", "大理"}}) {
			SortModel model = new SortModel();
			model.setSortLetters(m[0]);
			model.setName(m[1]);
			models.add(model);
		}
		Collections.sort(models, new PinyinComparator());
		List<String> names = new ArrayList<>();
		models.forEach(m -> names.add(m.getName()));
		// The expected order puts # last although '#' sorts before letters by character code, and
		// puts 大理 before 德宏 within D.
		assertEquals(Arrays.asList("大理", "德宏", "昭通", "1号站"), names);
		// 0 empty, 1 digits, 2 letters (pinyin or initials), 3 anything else
		assertEquals(Arrays.asList(0, 1, 2, 3, 3), Arrays.asList(SearchUtil.getWordType(""), SearchUtil.getWordType("110"),
				SearchUtil.getWordType("DaLi"), SearchUtil.getWordType("大理"), SearchUtil.getWordType("da理")));
	}
}
