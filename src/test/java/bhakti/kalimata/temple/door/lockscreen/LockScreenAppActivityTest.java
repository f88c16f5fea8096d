/*
 * Robolectric tests for the lock screen activity. Each test writes the "appzsettings" preferences,
 * builds the activity through its whole start-up, and then checks its views, its window-manager
 * overlay and its media player. Taps, the bell, the back key and call-state changes are pushed
 * through the main looper so that the activity's queued work runs before the checks.
 */
package bhakti.kalimata.temple.door.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import com.app.ui.anim.rotate.Rotate3dAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockScreenAppActivityTest {

	/**
	 * One application context is shared by the preferences writes and the resource-name lookups.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void registerBell() {
		LockScreenStart.registerBell(app);
	}

	/** Writes the settings (null leaves one unset) and starts the lock screen as the launcher does. */
	private LockScreenAppActivity launch(String door, String zip, String sound) {
		// clear drops settings left by an earlier launch in the same test, and a null putString
		// removes its key, so null means unset.
		app.getSharedPreferences("appzsettings", Context.MODE_PRIVATE).edit().clear()
				.putString("set_door", door).putString("set_zip", zip).putString("set_sound", sound).commit();
		// setup takes the activity through create, start and resume, so the overlay is already
		// added when this returns.
		return Robolectric.buildActivity(LockScreenAppActivity.class).setup().get();
	}

	private static boolean shown(LockScreenAppActivity activity) {
		// The overlay counts as shown only while rootLayout is among the views the shadow window
		// manager holds.
		return ((ShadowWindowManagerImpl) shadowOf(activity.windowManager)).getViews().contains(activity.rootLayout);
	}

	private String background(View view) {
		// Maps the drawable back to the name of the resource it came from, such as "left3", so
		// tests can compare names instead of ids.
		return app.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
	}

	@Test
	public void showsOverlayWithDoorsPictureAndLabels() {
		LockScreenAppActivity activity = launch(null, null, null);

		assertTrue(shown(activity));
		assertSame(activity.rootLayout, activity.leftDoor.getRootView());
		assertSame(activity.rootLayout, activity.mainImage.getRootView());
		assertSame(activity.rootLayout, activity.timeText.getRootView());
		assertEquals(View.INVISIBLE, activity.hiddenView.getVisibility());
	}

	@Test
	public void showsDateAndTime() {
		Date before = new Date();
		LockScreenAppActivity activity = launch(null, null, null);
		Date after = new Date();

		String date = activity.dateText.getText().toString();
		String time = activity.timeText.getText().toString();
		// Checking against both the before and after instants keeps the test passing when launch
		// crosses a minute or day boundary.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMM dd ");
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aaa");
		assertTrue(date, date.equals(dateFormat.format(before)) || date.equals(dateFormat.format(after)));
		assertTrue(time, time.equals(timeFormat.format(before)) || time.equals(timeFormat.format(after)));
	}

	@Test
	public void doorStyleSetsMatchingDoors() {
		for (int style = 1; style <= 10; style++) {
			LockScreenAppActivity activity = launch(String.valueOf(style), null, null);
			assertEquals("left" + style, background(activity.leftDoor));
			assertEquals("right" + style, background(activity.rightDoor));
		}

		LockScreenAppActivity unset = launch(null, null, null);
		// An unset door style falls back to the style 2 pictures.
		assertEquals("left2", background(unset.leftDoor));
		assertEquals("right2", background(unset.rightDoor));

		LockScreenAppActivity other = launch("11", null, null);
		// A style outside 1 to 10 gives plain colour drawables rather than pictures.
		assertEquals(0xFF5D4037, ((ColorDrawable) other.leftDoor.getBackground()).getColor());
		assertEquals(0xFF795548, ((ColorDrawable) other.rightDoor.getBackground()).getColor());
	}

	@Test
	public void imageChoiceSetsMatchingBackground() {
		for (int image = 1; image <= 25; image++) {
			LockScreenAppActivity activity = launch(null, String.valueOf(image), null);
			assertEquals("ma" + image, background(activity.mainImage));
		}

		assertEquals("ma1", background(launch(null, null, null).mainImage));
		// An image number outside 1 to 25 leaves mainImage without a background, while an unset
		// one falls back to ma1.
		assertNull(launch(null, "26", null).mainImage.getBackground());
	}

	@Test
	public void tappingEitherDoorSwingsBothAndClosesTheScreen() {
		for (boolean left : new boolean[] { true, false }) {
			LockScreenAppActivity activity = launch(null, null, null);
			(left ? activity.leftDoor : activity.rightDoor).performClick();

			assertTrue(activity.leftDoor.getAnimation() instanceof Rotate3dAnimation);
			assertTrue(activity.rightDoor.getAnimation() instanceof Rotate3dAnimation);
			assertEquals(3000, activity.leftDoor.getAnimation().getDuration());
			assertEquals(3000, activity.rightDoor.getAnimation().getDuration());
			// The text views share the door animations, so the labels swing along with the doors.
			assertSame(activity.rightDoor.getAnimation(), activity.timeText.getAnimation());
			assertSame(activity.leftDoor.getAnimation(), activity.dateText.getAnimation());
			Animation swing = activity.leftDoor.getAnimation();

			// Draining the looper lets the swing run out and its end handling remove the overlay
			// and finish the activity.
			shadowOf(Looper.getMainLooper()).idle();

			assertTrue(swing.hasEnded());
			assertFalse(shown(activity));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void bellRingsDuringTheSwingOnlyWhenOn() {
		for (String sound : new String[] { "on", null }) {
			for (boolean left : new boolean[] { true, false }) {
				LockScreenAppActivity activity = launch(null, null, sound);
				(left ? activity.leftDoor : activity.rightDoor).performClick();

				boolean rang = false;
				// Runs one task at a time so that a play which starts and stops within the swing
				// is still seen, and the 1000 cap ends the loop if the activity never finishes.
				for (int task = 0; task < 1000 && !activity.isFinishing(); task++) {
					shadowOf(Looper.getMainLooper()).runOneTask();
					rang |= activity.soundPlayer.isPlaying();
				}

				assertTrue(activity.isFinishing());
				// The message names the sound setting and the door, so a failure shows which of
				// the four cases broke.
				assertEquals(sound + (left ? " left" : " right"), "on".equals(sound), rang);
				// In both cases the player ends up stopped once the screen has closed.
				assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(activity.soundPlayer).getState());
			}
		}
	}

	@Test
	public void backDoesNotCloseTheScreen() {
		LockScreenAppActivity activity = launch(null, null, null);

		// Back returns false and queues nothing that closes the screen.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(activity.isFinishing());
		assertTrue(shown(activity));
	}

	@Test
	public void callTakesTheScreenDownUnlessIdle() {
		for (int state : new int[] { TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_RINGING,
				TelephonyManager.CALL_STATE_OFFHOOK }) {
			LockScreenAppActivity activity = launch(null, null, null);
			assertTrue(shown(activity));

			// The shadow notifies registered listeners, and idle delivers the change on the main
			// looper.
			shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(state);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(state == TelephonyManager.CALL_STATE_IDLE, shown(activity));
			assertEquals(state != TelephonyManager.CALL_STATE_IDLE, activity.isFinishing());
		}

		// After destroy, the activity's phone listener must be unregistered, so the manager's
		// event flags must be LISTEN_NONE.
		LockScreenAppActivity closed = Robolectric.buildActivity(LockScreenAppActivity.class).setup().destroy().get();
		assertEquals(PhoneStateListener.LISTEN_NONE,
				shadowOf(closed.getSystemService(TelephonyManager.class)).getEventFlags());
	}
}
