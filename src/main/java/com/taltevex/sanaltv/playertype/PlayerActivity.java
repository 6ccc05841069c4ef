/*
 * Plays a stream full screen in a VideoView, with swipe gestures for brightness and volume.
 * onCreate reads stored settings and the launch extras, sets the source (with a user-agent header
 * when one is given) and starts playback from the prepared callback. The prepared and error
 * callbacks report ok or fail through ProblemReporter. Touch events feed a gesture detector that
 * calls back into this activity: onDown records the start point, and onScroll steps brightness on
 * the left half of the screen and music volume on the right half. The new value shows in a status
 * text that is visible only while a finger is down, and an interstitial ad loads at start when a
 * stored flag is set.
 */
package com.taltevex.sanaltv.playertype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;
import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.helper.AppUtils;
import com.taltevex.sanaltv.helper.ProblemReporter;

import java.util.HashMap;
import java.util.Map;

public class PlayerActivity extends Activity implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	/**
	 * channelNo, serverUrl and userAgent come from the launch intent; hash and deviceNo come from
	 * the DB preferences.
	 */
	String channelNo, serverUrl, userAgent, adsHash, hash;
	long deviceNo;
	VideoView videoView;
	/**
	 * systemUiFlags accumulates the bits set by setFullscreen. The volumes are STREAM_MUSIC steps
	 * between 0 and maxVolume.
	 */
	int systemUiFlags, maxVolume, initialVolume, currentVolume;
	/**
	 * Brightness percent, kept between 10 and 100 by onScroll and written to the window as
	 * brightness / 100, so 0.1 to 1.0.
	 */
	float brightness = 100.0f;
	AudioManager audioManager;
	WindowManager.LayoutParams windowParams;
	GestureDetectorCompat gestureDetector;
	/**
	 * Raw screen coordinates of the last step point. onScroll moves downY forward after each step,
	 * so the next step needs a fresh swipe distance.
	 */
	float downX, downY;
	TextView statusBar;
	SharedPreferences prefs;
	AppUtils windowHelper = new AppUtils();
	boolean prepared = false;
	Boolean playerAdsInterstitial;
	ProgressBar progressBar;

	@SuppressLint("NewApi")
	private void setFullscreen(boolean on) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (on) {
				systemUiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				systemUiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				videoView.setSystemUiVisibility(systemUiFlags);
			} else {
				systemUiFlags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				systemUiFlags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
				videoView.setSystemUiVisibility(systemUiFlags);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_player);

		prefs = getSharedPreferences("DB", MODE_PRIVATE);

		// OynaticiSabitle locks the activity to landscape, either way up.
		if (prefs.getBoolean("OynaticiSabitle", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		windowHelper.setFullScreen(true, this.getWindow());
		windowHelper.keepScreenOn(this.getWindow());

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The stream volume is read again before each swipe step, so changes made by the hardware
		// keys are picked up.
		initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = initialVolume;
		if (currentVolume > maxVolume) {
			currentVolume = maxVolume;
		}

		// The window attributes are kept here, edited in place by the brightness swipes and
		// reapplied with setAttributes.
		windowParams = getWindow().getAttributes();

		deviceNo = prefs.getLong("AygitNo", 0L);
		hash = prefs.getString("Hash", "");

		adsHash = prefs.getString("AdsHash", getString(R.string.mobile_core));
		playerAdsInterstitial = prefs.getBoolean("PlayerAdsInterstitial", false);

		Intent intent = getIntent();
		channelNo = intent.getStringExtra("KanalNo");
		serverUrl = intent.getStringExtra("ServerUrl");
		userAgent = intent.getStringExtra("UserAgent");

		videoView = (VideoView) findViewById(R.id.videoView);
		progressBar = (ProgressBar) findViewById(R.id.probar);
		statusBar = (TextView) findViewById(R.id.statusBar);

		// PlayerControl is a string extra and must be present. Only the exact value "true" adds
		// on-screen media controls.
		if (intent.getStringExtra("PlayerControl").equals("true")) {
			MediaController mediaController = new MediaController(this);
			videoView.setMediaController(mediaController);
		}

		videoView.getHolder().setFormat(PixelFormat.RGBX_8888);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user-agent", userAgent);
		// Headers reach the player only with a non-empty user agent, so an empty one leaves the
		// player's default.
		if (userAgent != null && !userAgent.equals("")) {
			videoView.setVideoURI(Uri.parse(serverUrl), headers);
		} else {
			videoView.setVideoURI(Uri.parse(serverUrl));
		}

		videoView.requestFocus();
		// Playback starts only after async preparation. At that point the progress bar hides and
		// an ok report is sent.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				prepared = true;
				progressBar.setVisibility(View.GONE);
				videoView.start();
				ProblemReporter.sendReport(PlayerActivity.this, deviceNo, hash, channelNo, "ok", "defaultplayer");
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				ProblemReporter.sendReport(PlayerActivity.this, deviceNo, hash, channelNo, "fail", "defaultplayer");
				Toast.makeText(PlayerActivity.this, getString(R.string.player_error), Toast.LENGTH_LONG).show();
				// Returning false leaves the error to VideoView's default handling as well, after
				// the toast and the fail report.
				return false;
			}
		});

		// Reklam gosterimi
		if (playerAdsInterstitial) {
			showInterstitial(MobileCore.AD_UNIT_TRIGGER.ACTION_START);
		}

		// The detector routes gestures, including double taps, back to this activity's listener
		// methods.
		gestureDetector = new GestureDetectorCompat(this, this);
		gestureDetector.setOnDoubleTapListener(this);
		setFullscreen(true);
	}

	/**
	 * Registers a global listener before loading, so the ad shows only when the interstitial unit
	 * reports ready with the ACTION_START trigger. adTrigger is used for loading, while the show
	 * call always uses ACTION_START.
	 */
	public void showInterstitial(final MobileCore.AD_UNIT_TRIGGER adTrigger) {
		MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
			@Override
			public void onAdUnitEvent(MobileCore.AD_UNITS eventAdUnit, AdUnitEventListener.EVENT_TYPE type, MobileCore.AD_UNIT_TRIGGER... triggers) {
				if (eventAdUnit == MobileCore.AD_UNITS.INTERSTITIAL) {
					if (type == AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY) {
						for (MobileCore.AD_UNIT_TRIGGER trigger : triggers) {
							if (trigger.equals(MobileCore.AD_UNIT_TRIGGER.ACTION_START)) {
								MobileCore.showInterstitial(PlayerActivity.this, MobileCore.AD_UNIT_TRIGGER.ACTION_START, null);
							}
						}
					}
				}
			}
		});
		MobileCore.loadAdUnit(MobileCore.AD_UNITS.INTERSTITIAL, adTrigger);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// The detector runs first so that onDown and onScroll see each event. The status text is
		// shown on finger down, and hidden and cleared on finger up.
		gestureDetector.onTouchEvent(me);
		int action = me.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			statusBar.setVisibility(View.INVISIBLE);
			statusBar.setText("");
		} else if (action == MotionEvent.ACTION_DOWN) {
			statusBar.setVisibility(View.VISIBLE);

		}
		return super.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Raw coordinates keep the start point in screen space, matching the raw values compared
		// in onScroll.
		downX = e.getRawX();
		downY = e.getRawY();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent firstEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
		boolean eventConsumed = false;
		if (firstEvent != null && currentEvent != null) {
			try {
				//Event detected
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// heightPixels / 50 is integer division before rounding. On a screen 1080 pixels
				// high, a step needs more than 21 pixels of vertical travel.
				int swipeMinDistance = Math.round(metrics.heightPixels / 50);

				// diffY is measured from the last step point, while the direction and the screen
				// side are taken from the gesture's first event.
				float diffY = downY - currentEvent.getRawY();
				// Only gestures that are more vertical than horizontal overall change anything;
				// mostly horizontal ones are not consumed.
				if (Math.abs(firstEvent.getRawY() - currentEvent.getRawY()) > Math.abs(firstEvent.getRawX() - currentEvent.getRawX())) {
					if (firstEvent.getRawY() - currentEvent.getRawY() > 0) {
						//Bottom to Up swipe detected
						if (diffY > swipeMinDistance) {
							//Up Swipe Occurred
							downY = currentEvent.getRawY();
							// Where the gesture began decides the control: the left half drives
							// brightness and the right half drives volume.
							if (firstEvent.getRawX() < metrics.widthPixels / 2) {
								//Brightness Up
								brightness += 10.0f;
								// For example, from 80 one upward step gives 90 and window
								// brightness 0.9; from 100 it stays at 100.
								if (brightness > 100.0f) {
									brightness = 100.0f;
								}
								statusBar.setText(getString(R.string.player_brightness) + ": %" + String.valueOf(brightness));
								windowParams.screenBrightness = brightness / 100;
								getWindow().setAttributes(windowParams);
							} else {
								// Volume rises one step from the stream's current level and never
								// past maxVolume; with a maximum of 15, 7 becomes 8.
								initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								currentVolume = initialVolume;
								currentVolume += 1;
								if (currentVolume > maxVolume) {
									currentVolume = maxVolume;
								}
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
								statusBar.setText(getString(R.string.player_volume) + ": " + currentVolume);
							}
						}
					} else {
						//Up to Bottom swipe detected
						if (diffY * -1 > swipeMinDistance) {
							//Down Swipe Occurred
							downY = currentEvent.getRawY();
							if (firstEvent.getRawX() < metrics.widthPixels / 2) {
								//Brightness
								brightness -= 10.0f;
								// Brightness stops at 10, which is window brightness 0.1, but the
								// text then shows 0. From 20, one step gives 10 and shows 10; the
								// next stays at 10 and shows 0.
								if (brightness < 10.0f) {
									brightness = 10.0f;
									statusBar.setText(getString(R.string.player_brightness) + ": %" + String.valueOf(0.0f));
								} else {
									statusBar.setText(getString(R.string.player_brightness) + ": %" + String.valueOf(brightness));
								}

								windowParams.screenBrightness = brightness / 100;
								getWindow().setAttributes(windowParams);
							} else {
								// Lowers the stream volume by one step, stopping at 0.
								initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								currentVolume = initialVolume;
								currentVolume -= 1;
								if (currentVolume < 0) {
									currentVolume = 0;
								}
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
								statusBar.setText(getString(R.string.player_volume) + ": " + currentVolume);
							}
						}
					}
					// Any mostly vertical scroll is consumed, even one too short to make a step.
					eventConsumed = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return eventConsumed;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// A double tap reapplies the fullscreen flags.
		setFullscreen(true);
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}
}
