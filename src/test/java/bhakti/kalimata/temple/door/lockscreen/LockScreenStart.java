/*
 * Launches the lock screen inside Robolectric as a host would. The optional system properties
 * set_door, set_zip and set_sound are written into the activity's preferences, and the bell is
 * registered before the activity is built. The overlay is then measured, laid out and drawn into a
 * 1080 by 1920 picture. The shown time, date and picture path are printed.
 */
package bhakti.kalimata.temple.door.lockscreen;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric hosts the app here, and this class does the host's part. It writes the
 * settings given as -Dset_door, -Dset_zip and -Dset_sound, launches the lock screen and draws its
 * overlay into target/lockscreen.png. Run as: mvn -q test -Dtest=LockScreenStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor settings = app.getSharedPreferences("appzsettings", Context.MODE_PRIVATE).edit();
		// A key with no matching property stays unset, so the activity uses its defaults for it.
		for (String key : new String[] { "set_door", "set_zip", "set_sound" }) {
			if (System.getProperty(key) != null) {
				settings.putString(key, System.getProperty(key));
			}
		}
		settings.commit();
		registerBell(app);

		LockScreenAppActivity activity = Robolectric.buildActivity(LockScreenAppActivity.class).setup().get();

		View overlay = activity.rootLayout;
		int width = 1080;
		int height = 1920;
		// The overlay lives only in the window manager, so nothing else lays it out; sizing it
		// exactly here gives it a size to draw at.
		overlay.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		overlay.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Native graphics mode makes this draw produce real pixels in the bitmap.
		overlay.draw(new Canvas(bitmap));
		File picture = new File("target/lockscreen.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("time: " + activity.timeText.getText());
		System.out.println("date: " + activity.dateText.getText());
		System.out.println("picture: " + picture.getAbsolutePath());
	}

	/** Robolectric decodes no audio: the bell is made known to its media shadow, 600 ms long. */
	static void registerBell(Context context) {
		// MediaInfo(600, 0) gives a 600 ms duration with no preparation delay, under the
		// android.resource URI built from the package name and R.raw.bell.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.bell),
				new ShadowMediaPlayer.MediaInfo(600, 0));
	}
}
