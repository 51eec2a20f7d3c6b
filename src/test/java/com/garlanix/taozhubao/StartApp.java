/*
 * Starts at the launcher activity and follows the app from each started screen to the next against
 * a ShopServer, saving every screen reached as a numbered PNG. The run ends when a screen starts
 * no other within the wait.
 */
package com.garlanix.taozhubao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.stub.ShopServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the manifest's launcher activity, with the shop server stand-in
 * running on this machine. The main looper runs on its own for a while; each screen the app
 * reaches is saved as a PNG in target/screens. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start();
		FinalData.url = server.url();
		Application app = RuntimeEnvironment.getApplication();
		// The screens system property picks the folder; without it, target/screens is used.
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		int shots = 0;
		while (launch != null) {
			// Each screen is built from the intent the previous one started, so its extras reach
			// it as they would on a device.
			Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity current = Robolectric.buildActivity(type, launch).setup().get();
			System.out.println("screen: " + type.getSimpleName());
			// 100 ms of main-looper time lets layout and posted work finish before the picture is
			// taken.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Names run 01-, 02- and so on in the order screens are reached, so two visits to one
			// screen give two files.
			save(current, new File(dir, String.format("%02d-%s.png", ++shots, type.getSimpleName())));
			// 等下一个页面：最多5秒（主线程时钟），其间给后台线程留出时间
			launch = null;
			for (int wait = 0; launch == null && wait < 50; wait++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				launch = shadowOf(app).getNextStartedActivity();
			}
		}
		server.stop();
	}

	/**
	 * Draws the decor view at its laid-out size into an ARGB bitmap; the configured 360×640 dp at
	 * xhdpi (2 px per dp) gives 720×1280 pixels. The native graphics mode makes the drawing
	 * produce real pixels.
	 */
	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
