/*
 * Shows a full-screen lock overlay with a background picture and a pair of door pictures, both
 * chosen from saved settings, plus the date and time. The view tree is built in onCreate and
 * attached through the window manager rather than set as the activity's content, so every exit
 * path removes that view before finishing. Tapping either door starts two 3D rotations that swing
 * the doors open and may ring a bell; when a rotation ends, the overlay is removed and the
 * activity finishes. A call-state listener removes the overlay and finishes when a call rings or
 * is answered, and onDestroy unregisters that listener and releases the player.
 */
package bhakti.kalimata.temple.door.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ui.anim.rotate.Rotate3dAnimation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LockScreenAppActivity extends Activity {
	/**
	 * Rebuilt on every door tap. Each instance is also started on one of the text views, so the
	 * time and date turn with the doors.
	 */
	public Rotate3dAnimation rightDoorAnimation;
	public Rotate3dAnimation leftDoorAnimation;
	/**
	 * Read from "set_sound" in onCreate, default "off"; the bell plays only when it equals "on".
	 */
	public String soundSetting;


	/**
	 * Created once in onCreate and released in onDestroy; it is stopped at the end of each door
	 * animation.
	 */
	public MediaPlayer soundPlayer;
	public CallStateListener phoneStateListener;
	/**
	 * Used both to add rootLayout in onCreate and to remove it on every exit path.
	 */
	public WindowManager windowManager;
	public TextView timeText;
	public TextView dateText;
	/**
	 * The overlay's view tree; it is never made the activity's content view.
	 */
	public RelativeLayout rootLayout;
	public ImageView hiddenView;
	public ImageView leftDoor;
	public ImageView rightDoor;
	public ImageView mainImage;



	/**
	 * Index i holds the picture for setting value i+1, e.g. "set_zip" = "3" shows
	 * backgroundIds[2].
	 */
	public int[] backgroundIds = new int[] { 
		R.drawable.ma1,
		R.drawable.ma2,
		R.drawable.ma3,
		R.drawable.ma4,
		R.drawable.ma5,
		R.drawable.ma6,
		R.drawable.ma7,
		R.drawable.ma8,
		R.drawable.ma9,
		R.drawable.ma10,
		R.drawable.ma11,
		R.drawable.ma12,
		R.drawable.ma13,
		R.drawable.ma14,
		R.drawable.ma15,
		R.drawable.ma16,
		R.drawable.ma17,
		R.drawable.ma18,
		R.drawable.ma19,
		R.drawable.ma20,
		R.drawable.ma21,
		R.drawable.ma22,
		R.drawable.ma23,
		R.drawable.ma24,
		R.drawable.ma25
	};


    /**
     * Called only from onCreate, so the text shows the moment the screen was built. The date
     * pattern gives day name, short month and two-digit day with a trailing space; the time is
     * 12-hour with a marker, e.g. 14:07 shows as "02:07 PM". Both use the default locale.
     */
    public void updateDateTime() {
        dateText.setText(new SimpleDateFormat("EEEE MMM dd ").format(new Date()));

        // Only the time line is guarded; a failure in the date line above is not caught here.
        try
        {
            timeText.setText(new SimpleDateFormat("hh:mm aaa").format(Calendar.getInstance().getTime()));


        }
        catch (Exception ex)
        {

        }
    }


	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int systemUiFlags = 0;

		// Full-screen, translucent window. From Android O on, TYPE_APPLICATION_OVERLAY is the
		// overlay type apps may use, so older types are kept to earlier versions.
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 
		Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST , 
		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
		// Taken from the application context, so adding and removing the view does not go through
		// the activity's own window.
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		rootLayout = new RelativeLayout(getBaseContext());

		// The activity window gets the same parameters that are later passed to addView.
		getWindow().setAttributes(localLayoutParams);

		// From KitKat on, immersive flags hide both the status and navigation bars and lay out
		// behind them; earlier versions only hide the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
		} else {
			systemUiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		rootLayout.setSystemUiVisibility(systemUiFlags);
		// Inflating with rootLayout as parent attaches the children, so the findViewById calls
		// below search rootLayout.
		View.inflate(this, R.layout.activity_main, rootLayout);
		hiddenView = rootLayout.findViewById(R.id.imageview1);
		ImageView imageView2 = rootLayout.findViewById(R.id.imageview2);
		hiddenView.setVisibility(ImageView.INVISIBLE);


		AnimationUtils.loadAnimation(this, R.layout.rotate);

		leftDoor = rootLayout.findViewById(R.id.leftDoorViewImg);
		rightDoor = rootLayout.findViewById(R.id.rightDoorViewImg);
		mainImage = rootLayout.findViewById(R.id.image);
		LinearLayout linearlayout = rootLayout.findViewById(R.id.llout);

		soundPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.bell);

        // Both the door and background choices come from this private file, read with string keys.
        SharedPreferences sp = getSharedPreferences("appzsettings", Context.MODE_PRIVATE);
        sp.edit();

        // Values "1" to "10" pick the matching left and right door pictures; the default is "2",
        // and any other value keeps the layout's own backgrounds.
        String gatePreference = sp.getString("set_door","2");

		
		try {
			if (gatePreference.equals("1")) {
				leftDoor.setBackgroundResource(R.drawable.left1);
				rightDoor.setBackgroundResource(R.drawable.right1);
			} else if (gatePreference.equals("2")) {
				leftDoor.setBackgroundResource(R.drawable.left2);
				rightDoor.setBackgroundResource(R.drawable.right2);
			} else if (gatePreference.equals("3")) {
				leftDoor.setBackgroundResource(R.drawable.left3);
				rightDoor.setBackgroundResource(R.drawable.right3);
			} else if (gatePreference.equals("4")) {
				leftDoor.setBackgroundResource(R.drawable.left4);
				rightDoor.setBackgroundResource(R.drawable.right4);
			} else if (gatePreference.equals("5")) {
				leftDoor.setBackgroundResource(R.drawable.left5);
				rightDoor.setBackgroundResource(R.drawable.right5);
			} else if (gatePreference.equals("6")) {
				leftDoor.setBackgroundResource(R.drawable.left6);
				rightDoor.setBackgroundResource(R.drawable.right6);
			} else if (gatePreference.equals("7")) {
				leftDoor.setBackgroundResource(R.drawable.left7);
				rightDoor.setBackgroundResource(R.drawable.right7);
			} else if (gatePreference.equals("8")) {
				leftDoor.setBackgroundResource(R.drawable.left8);
				rightDoor.setBackgroundResource(R.drawable.right8);
			} else if (gatePreference.equals("9")) {
				leftDoor.setBackgroundResource(R.drawable.left9);
				rightDoor.setBackgroundResource(R.drawable.right9);
			} else if (gatePreference.equals("10")) {
				leftDoor.setBackgroundResource(R.drawable.left10);
				rightDoor.setBackgroundResource(R.drawable.right10);
			}
		} catch (Exception e) {
		}

        rootLayout.findViewById(R.id.mainLayout);
        timeText = rootLayout.findViewById(R.id.txttime);
        dateText = rootLayout.findViewById(R.id.txtdate);

		// Must run after timeText and dateText are looked up; called earlier, the date line would
		// throw on a null field outside the try.
		updateDateTime();

		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		// Values "1" to "25" map to backgroundIds[value - 1]; the default is "1", and any other
		// value keeps the layout's background.
		String msetting = sp.getString("set_zip", "1");
		soundSetting = sp.getString("set_sound", "off");

		if (msetting.equals("1")) {
			mainImage.setBackgroundResource(backgroundIds[0]);
		} else if (msetting.equals("2")) {
			mainImage.setBackgroundResource(backgroundIds[1]);
		} else if (msetting.equals("3")) {
			mainImage.setBackgroundResource(backgroundIds[2]);
		} else if (msetting.equals("4")) {
			mainImage.setBackgroundResource(backgroundIds[3]);
		} else if (msetting.equals("5")) {
			mainImage.setBackgroundResource(backgroundIds[4]);
		} else if (msetting.equals("6")) {
			mainImage.setBackgroundResource(backgroundIds[5]);
		} else if (msetting.equals("7")) {
			mainImage.setBackgroundResource(backgroundIds[6]);
		} else if (msetting.equals("8")) {
			mainImage.setBackgroundResource(backgroundIds[7]);
		} else if (msetting.equals("9")) {
			mainImage.setBackgroundResource(backgroundIds[8]);
		} else if (msetting.equals("10")) {
			mainImage.setBackgroundResource(backgroundIds[9]);
		} else if (msetting.equals("11")) {
			mainImage.setBackgroundResource(backgroundIds[10]);
		} else if (msetting.equals("12")) {
			mainImage.setBackgroundResource(backgroundIds[11]);
		} else if (msetting.equals("13")) {
			mainImage.setBackgroundResource(backgroundIds[12]);
		} else if (msetting.equals("14")) {
			mainImage.setBackgroundResource(backgroundIds[13]);
		} else if (msetting.equals("15")) {
			mainImage.setBackgroundResource(backgroundIds[14]);
		} else if (msetting.equals("16")) {
			mainImage.setBackgroundResource(backgroundIds[15]);
		} else if (msetting.equals("17")) {
			mainImage.setBackgroundResource(backgroundIds[16]);
		} else if (msetting.equals("18")) {
			mainImage.setBackgroundResource(backgroundIds[17]);
		} else if (msetting.equals("19")) {
			mainImage.setBackgroundResource(backgroundIds[18]);
		} else if (msetting.equals("20")) {
			mainImage.setBackgroundResource(backgroundIds[19]);
		} else if (msetting.equals("21")) {
			mainImage.setBackgroundResource(backgroundIds[20]);
		} else if (msetting.equals("22")) {
			mainImage.setBackgroundResource(backgroundIds[21]);
		} else if (msetting.equals("23")) {
			mainImage.setBackgroundResource(backgroundIds[22]);
		} else if (msetting.equals("24")) {
			mainImage.setBackgroundResource(backgroundIds[23]);
		} else if (msetting.equals("25")) {
			mainImage.setBackgroundResource(backgroundIds[24]);
		}  

		// Both door listeners build the same pair of rotations: 3000 ms each, with fill-after so
		// the doors hold their final angle until the activity finishes.
		leftDoor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // Read at tap time, when layout has sized the view; read in onCreate it would
                // still be zero.
                float rightDoorWidth =rightDoor.getWidth();

				rightDoorAnimation = new Rotate3dAnimation(0, -90, rightDoorWidth, 0.0f, 2f, true);
				leftDoorAnimation = new Rotate3dAnimation(0, 90, 0.0f, 0.0f, 0.0f, true);

				rightDoorAnimation.setDuration(3000);
				rightDoorAnimation.setFillAfter(true);
				rightDoorAnimation.setFillEnabled(true);

				leftDoorAnimation.setDuration(3000);
				leftDoorAnimation.setFillAfter(true);
				leftDoorAnimation.setFillEnabled(true);

				rightDoorAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation a) {
						// On a left-door tap only this listener starts the bell; on a right-door
						// tap only the left animation's listener does. Either way it rings once
						// per tap.
						if (soundSetting.equals("on")) {
							soundPlayer.start();
						}
					}

					@Override
					public void onAnimationRepeat(Animation a) {

					}

					@Override
					public void onAnimationEnd(Animation a) {

						// Both animations end at about the same time, so removal and finish can
						// run more than once. A second removeView on a view no longer attached
						// throws, and the catch absorbs it.
						soundPlayer.stop(); 
						try {
							windowManager.removeView(rootLayout);
						} catch (Exception e) {
					    }
						finish();
					}
				});
				
				leftDoorAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation a) {
						SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						boolean isSoundEnabled = defaultPreferences.getBoolean("isSoundEnabled", false);
					}

					@Override
					public void onAnimationRepeat(Animation a) {

					}

					@Override
					public void onAnimationEnd(Animation a) {

						soundPlayer.stop();
						try {
							windowManager.removeView(rootLayout);
						} catch (Exception e) {
						}
						finish();
					}
				});

				// The right rotation is shared with the time text and the left one with the date
				// text, so each text view moves with a door.
				rightDoor.startAnimation(rightDoorAnimation);
				leftDoor.startAnimation(leftDoorAnimation);
				timeText.startAnimation(rightDoorAnimation);
				dateText.startAnimation(leftDoorAnimation);
			}
		});

		// Mirrors the left-door listener; only the listener that starts the bell differs.
		rightDoor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				float rightDoorWidth =rightDoor.getWidth();

				rightDoorAnimation = new Rotate3dAnimation(0, -90, rightDoorWidth, 0.0f, 2f, true);
				leftDoorAnimation = new Rotate3dAnimation(0, 90, 0.0f, 0.0f, 0.0f, true);

				rightDoorAnimation.setDuration(3000);
				rightDoorAnimation.setFillAfter(true);
				rightDoorAnimation.setFillEnabled(true);

				leftDoorAnimation.setDuration(3000);
				leftDoorAnimation.setFillAfter(true);
				leftDoorAnimation.setFillEnabled(true);

				rightDoorAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation a) {
						SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						boolean isSoundEnabled = defaultPreferences.getBoolean("isSoundEnabled", false);
						
					}

					@Override
					public void onAnimationRepeat(Animation a) {

					}

					@Override
					public void onAnimationEnd(Animation a) {
						// Stops the bell even if it was never started, whenever sound is off.
						soundPlayer.stop(); 
						try {
							windowManager.removeView(rootLayout);
						} catch (Exception e) {
						}
						finish();

					}
				});
				
				leftDoorAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation a) {
						if(soundSetting.equals("on"))
						{
							soundPlayer.start();

						}


						
					}

					@Override
					public void onAnimationRepeat(Animation a) {

					}

					@Override
					public void onAnimationEnd(Animation a) {
						soundPlayer.stop();
						try {
							windowManager.removeView(rootLayout);
						} catch (Exception e) {
						}
						finish();

					}
				});

				// Same start order as the left-door path: doors first, then the text views.
				rightDoor.startAnimation(rightDoorAnimation);
				leftDoor.startAnimation(leftDoorAnimation);

				timeText.startAnimation(rightDoorAnimation);
				dateText.startAnimation(leftDoorAnimation);

			}
		});


		// The listener is kept in a field so onDestroy can unregister the same instance.
		phoneStateListener = new CallStateListener();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Added last, after every view is configured, so the overlay appears fully set up.
		windowManager.addView(rootLayout, localLayoutParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back is not passed to super, so the activity's default back handling is skipped and the
		// doors are the way to close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Stops listening for calls and frees the bell, so a closed lock screen is not kept alive.
	 */
	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		soundPlayer.release();
		super.onDestroy();
	}

	/**
	 * Inner class, so it reaches the outer windowManager and rootLayout and finishes the outer
	 * activity.
	 */
	public class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			// Answering a call removes the overlay and finishes. If finish throws, the method
			// returns before finishAffinity, which would otherwise also close the activities below
			// it in this task that share its affinity.
			case TelephonyManager.CALL_STATE_OFFHOOK:
			{

				try {
					windowManager.removeView(rootLayout);
				} catch (Exception e) {
				}
				
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				try {
					finishAffinity();
				} catch (Exception e) {
				}
				
				break;
				}
			// An incoming call removes the overlay and finishes, so the call screen is not
			// covered.
			case TelephonyManager.CALL_STATE_RINGING:
			{

				try {
					windowManager.removeView(rootLayout);
				} catch (Exception e) {

				}
				
				finish();

				break;
				}
			// Returning to idle needs nothing, since the overlay is already gone.
			case TelephonyManager.CALL_STATE_IDLE:

				break;
			}
		}
	}
}
