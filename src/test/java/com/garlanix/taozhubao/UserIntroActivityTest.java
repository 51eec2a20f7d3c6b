/*
 * Checks the profile screen: the avatar loads from the "user" userImg url, the sex, nickname and
 * birth dialogs fill their fields, and the address row opens AddressActivity. A changed avatar
 * goes from PhotoActivity's path through an upload to the ShopServer. On success the new url is
 * stored and shown, while a too-large file or a failed upload leaves userImg as it was.
 */
package com.garlanix.taozhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanix.taozhubao.activity.AddressActivity;
import com.garlanix.taozhubao.activity.PhotoActivity;
import com.garlanix.taozhubao.activity.UserIntroActivity;
import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.stub.ShopServer;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserIntroActivityTest extends ServerTestBase {
	private SharedPreferences user;

	@Before
	public void setUp() {
		// Every test starts with the avatar url set to the server's uploads/user.png.
		user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
		user.edit().putString("userImg", server.url() + "uploads/user.png").commit();
	}

	/**
	 * Gives up silently after 200 tries 25 ms apart, about 5 s; the callers assert the condition
	 * themselves afterwards so that a timeout fails.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsAvatarAndSetsFieldsFromTheDialogs() throws Exception {
		UserIntroActivity a = Robolectric.setupActivity(UserIntroActivity.class);
		ImageView icon = (ImageView) a.findViewById(R.id.icon_iv);
		waitFor(() -> icon.getDrawable() != null);
		assertNotNull("avatar loaded from userImg", icon.getDrawable());

		a.findViewById(R.id.sex_rl).performClick();
		// Item 1, the second choice, sets the shown sex to "女".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", ((TextView) a.findViewById(R.id.sex)).getText().toString());

		a.findViewById(R.id.nickname_rl).performClick();
		AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nick.findViewById(R.id.dialog_et)).setText("小明");
		nick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小明", ((TextView) a.findViewById(R.id.nickname)).getText().toString());

		a.findViewById(R.id.birth_rl).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 is shown as 3.
		date.updateDate(2000, 2, 5);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2000年3月5日", ((TextView) a.findViewById(R.id.birth)).getText().toString());

		a.findViewById(R.id.address_rl).performClick();
		assertEquals(AddressActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Copies the server's shop.png into a temp file; a positive size then sets the file's length,
	 * padding it with zero bytes past the picture, for example to 5 * 1024 * 1024 + 1 = 5242881
	 * bytes.
	 */
	private File picture(long size) throws Exception {
		File f = File.createTempFile("avatar", ".png");
		try (InputStream in = new URL(server.url() + "uploads/shop.png").openStream()) {
			Files.write(f.toPath(), in.readAllBytes());
		}
		if (size > 0) {
			try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
				r.setLength(size);
			}
		}
		return f;
	}

	/**
	 * A new screen for each pick: the icon row opens PhotoActivity, and its result is fed back
	 * with the file's path as the path extra.
	 */
	private UserIntroActivity pick(File f) {
		UserIntroActivity a = Robolectric.setupActivity(UserIntroActivity.class);
		a.findViewById(R.id.icon_rl).performClick();
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		shadowOf(a).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
		return a;
	}

	@Test
	public void changedAvatarIsUploadedShownAndStored() throws Exception {
		File f = picture(0);
		UserIntroActivity a = pick(f);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		String img = user.getString("userImg", "");
		// The server names the first upload upload1.png, and the stored file has exactly as many
		// bytes as the local one.
		assertEquals(server.url() + "uploads/upload1.png", img);
		try (InputStream in = new URL(img).openStream()) {
			assertEquals(f.length(), in.readAllBytes().length);
		}
		ImageView icon = (ImageView) a.findViewById(R.id.icon_iv);
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void tooLargeOrFailedUploadKeepsTheAvatar() throws Exception {
		// 5242881 bytes is one over 5 MiB and gives the too-large toast; the short sleep gives any
		// background work time to post.
		pick(picture(5 * 1024 * 1024 + 1));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("图片过大", ShadowToast.getTextOfLatestToast()); // and nothing uploaded

		File small = picture(0);
		// Stopping the server before the pick makes the upload fail.
		server.stop();
		pick(small);
		waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		// The new server goes into the static field so the @After stop has a running server to
		// stop; FinalData.url still holds the first server's address, the one setUp wrote into
		// userImg.
		server = ShopServer.start();
		assertEquals(FinalData.url + "uploads/user.png", user.getString("userImg", ""));
	}
}
