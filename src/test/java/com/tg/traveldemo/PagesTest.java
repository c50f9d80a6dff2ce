/*
 * Checks the static information pages and the check-in code screen. Two pages show a string
 * resource with an icon, and two load an HTML asset into a WebView. The check-in screen's image
 * must decode back to the ticket code it was given.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tg.traveldemo.activity.BounceActivity;
import com.tg.traveldemo.activity.ContactusActivity;
import com.tg.traveldemo.activity.RideDescActivity;
import com.tg.traveldemo.activity.ServiceAgreementActivity;
import com.tg.traveldemo.activity.WicketActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 12, the information pages, and the QR check-in screen. */
public class PagesTest extends AppTest {

	@Test
	public void pagesShowTheirTextIconOrAsset() throws Exception {
		assertPage(open(ContactusActivity.class, null), R.string.contactus_text, R.mipmap.linkman);
		assertPage(open(BounceActivity.class, null), R.string.instruction_text, R.mipmap.refund);
		assertAsset(open(RideDescActivity.class, null).findViewById(R.id.bulletin_web), "ridedesc.html", "乘车说明");
		assertAsset(open(ServiceAgreementActivity.class, null).findViewById(R.id.agreement_webview), "agreement.html",
				"汽车票保险服务条款");
	}

	@Test
	public void wicketShowsAQrCodeOfTheTicketCode() throws Exception {
		Activity wicket = open(WicketActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WicketActivity.class).putExtra("strcode", "201806120002"));
		// The QR image is read back as the bitmap behind the ImageView's drawable.
		Bitmap code = ((BitmapDrawable) ((ImageView) wicket.findViewById(R.id.wicket_img)).getDrawable()).getBitmap();
		// getPixels fills one int per pixel, row by row, with a stride equal to the width.
		// RGBLuminanceSource takes that array with the same width and height.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
		// HybridBinarizer reduces the luminance to black and white, and QRCodeReader decodes it.
		// decode throws when no code is found, which fails the test.
		assertEquals("201806120002", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	private static void assertPage(Activity page, int text, int icon) {
		assertEquals(page.getString(text), text(page, R.id.message));
		ImageView view = page.findViewById(R.id.icon);
		// The icon must be the drawable created from the given mipmap resource id.
		assertEquals(icon, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	/** The WebView loaded the asset, and the asset is in the app and titled as its screen. */
	private static void assertAsset(WebView web, String asset, String title) throws Exception {
		// The WebView was pointed at the asset-folder URL for this file.
		assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
		try (InputStream in = web.getContext().getAssets().open(asset)) {
			// The asset is read as UTF-8 and must carry the expected title tag. The activity's
			// title must match that same title.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + title + "</title>"));
		}
		assertEquals(title, ((Activity) web.getContext()).getTitle());
	}
}
