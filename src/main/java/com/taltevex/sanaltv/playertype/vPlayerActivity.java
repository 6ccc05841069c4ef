/*
 * Plays a live channel stream in a Vitamio VideoView and lets the viewer switch among the channels
 * saved in shared preferences. onCreate reads the saved channel, category and favourite JSON, sets
 * up audio, brightness and ads, and opens the URL passed in the intent; loadChannels then fills
 * the list with only the entries whose player type is "defaultplayer" or "vitamioplayer".
 * Gestures, keys and layout buttons all move one shared index, mediaplayer_secim, through the
 * adapter's filtered list. Next and previous show a footer preview and call playChannel three
 * seconds later unless KanalVazgec cancels it. The prepared listener starts playback, picks the
 * layout, reports success and counts plays toward the next interstitial.
 */
package com.taltevex.sanaltv.playertype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;
import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.adapter.CategoryItem;
import com.taltevex.sanaltv.adapter.ChannelInfo;
import com.taltevex.sanaltv.adapter.ChannelAdapter;
import com.taltevex.sanaltv.helper.AppUtils;
import com.taltevex.sanaltv.helper.ProblemReporter;
import com.taltevex.sanaltv.helper.SleepModeDialog;
import com.taltevex.sanaltv.helper.StreamLauncher;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own gesture listener: GestureDetectorCompat is built with this for both the
 * gesture and the double-tap callbacks, so onDown through onDoubleTapEvent below are fed only from
 * onTouchEvent.
 */
public class vPlayerActivity extends Activity implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    // Activity modes
    int screenMode = 0; // index into the Vitamio video layouts, see applyVideoLayout
    /**
     * True while the adapter shows the favourites filter; FavoriButon flips it and KategoriButon
     * clears it.
     */
    Boolean FAV_SIRALAMA = false;
    /**
     * Set to true only when a category filter other than "0" is applied, by KategoriButon or by
     * FavoriButon when it switches back from favourites.
     */
    Boolean CAT_SIRALAMA = false;
    /**
     * Accumulated bits for setSystemUiVisibility; setFullscreen adds or removes only the
     * fullscreen and hide-navigation bits and leaves any other bits as they were.
     */
    int systemUiFlags;

    // Toast and Dialogs
    AlertDialog dialog;

    // Layout elements
    VideoView vv;
    /**
     * Spinner made visible by playChannel when a stream is being opened and hidden again by
     * onPrepared.
     */
    ProgressBar pb;
    /**
     * Every index used in this class, whether a click position or mediaplayer_secim, is a position
     * in this list's current filtered view, not in kanallar.
     */
    ListView channelList;
    ChannelAdapter channelAdapter;
    /**
     * KanalLogo, KanalAdi and KanalDetay make up the footer preview that next and previous fill
     * before the delayed switch.
     */
    ImageView KanalLogo;
    TextView KanalAdi;
    TextView KanalDetay;
    /**
     * Its text names the active filter: a category name, or the favourites label.
     */
    Button category_button;
    /**
     * Shows the pause icon once a stream is prepared and the play icon after KontrolButon pauses
     * it.
     */
    ImageButton control_button;
    /**
     * Main-thread handler that runs the delayed channel switch held in mRunnable.
     */
    Handler handler;
    /**
     * At most one pending switch is kept: next and previous remove the old runnable before posting
     * a new one, and KanalVazgec removes it to cancel.
     */
    Runnable mRunnable;
    /**
     * Status strip for swipe readouts; onTouchEvent shows it on ACTION_DOWN and hides and clears
     * it on ACTION_UP.
     */
    TextView detail_view;
    /**
     * Footer preview, shown by next and previous and hidden when the switch fires or is cancelled.
     */
    RelativeLayout footer_view;
    /**
     * Side panels and bottom menu; onScroll ignores vertical swipes while either side panel is
     * visible.
     */
    RelativeLayout left_view;
    RelativeLayout right_view;
    RelativeLayout bottom_view;

    // Ad Settings
    Boolean adFull;
    /**
     * AdMob interstitials are used only when this is true; the InterstitialAd is built in onCreate
     * only in that case.
     */
    Boolean adAdmob = false;
    /**
     * Its listener shows the ad as soon as it loads; the load itself is requested from onPrepared.
     */
    InterstitialAd interstitial;
    /**
     * Ad unit id from preferences, falling back to the string resource when the key is absent.
     */
    String admob_gecisiD;
    /**
     * Number of prepared streams between interstitials; zero or less turns the counting off in
     * onPrepared.
     */
    int adsCount;
    /**
     * Countdown of plays left before the next interstitial, decremented once per prepared stream.
     */
    int adCounter;

    // Intents
    String kanal_no;
    /**
     * Stream URL of the current channel, taken first from the intent and later from playChannel.
     */
    String baglanti;

    // Preferences
    SharedPreferences ayar;
    /**
     * aygitNo and hash are sent with every ProblemReporter report, on both success and error.
     */
    long aygitNo;
    String hash;
    String adsHash;


    // Data
    String kategorilerStr;
    /**
     * Raw JSON array of channel objects; the default "[]" gives an empty list.
     */
    String kanallarStr;
    /**
     * Favourite channel numbers as strings, compared with each channel's field "A" in
     * loadChannels.
     */
    List favoriler = new ArrayList();
    /**
     * Categories kept by loadChannels; KategoriButon lists them in this order, so a dialog
     * position is also an index here.
     */
    List<CategoryItem> kategoriler = new ArrayList<CategoryItem>();
    /**
     * Passed to ChannelAdapter at creation; loadChannels clears and refills it and then calls
     * notifyDataSetChanged.
     */
    List<ChannelInfo> kanallar = new ArrayList<ChannelInfo>();
    /**
     * Selected position in the adapter's filtered list. It is set to -1 after a filter change, so
     * the next press picks 0 and the previous press picks the last channel.
     */
    int mediaplayer_secim = 0;

    // Helpers
    AppUtils appUtils = new AppUtils();
    /**
     * Receives every channel chosen in playChannel, together with the VideoView and list, through
     * playLink.
     */
    StreamLauncher streamLauncher = new StreamLauncher();

    // Gesture Detection Variables
    GestureDetectorCompat mDetector;
    /**
     * Raw coordinates of the last onDown. onScroll moves y1 to the current finger position each
     * time a step fires, so every step needs a fresh twentieth of the screen height.
     */
    float y1, x1;
    /**
     * A fling counts only if it travels more than 100 px and moves faster than 100 px/s along its
     * dominant axis.
     */
    int SWIPE_THRESHOLD = 100;
    int SWIPE_VELOCITY_THRESHOLD = 100;
    /**
     * Last volume written by this class; MuteButon restores it when unmuting.
     */
    int volumeLevel; // current volume level
    int maxVolume;
    int currentVolume;
    /**
     * True while muted through MuteButon; both volume buttons clear it.
     */
    boolean mutelemede = false;
    /**
     * Brightness in percent, stepped by 10 and kept between 10 and 100, then divided by 100 for
     * screenBrightness.
     */
    float cur_ay = 100.0F;
    /**
     * All volume reads and writes in this class use STREAM_MUSIC.
     */
    AudioManager audio;
    /**
     * Window attributes kept so brightness steps can change screenBrightness and write them back
     * with setAttributes.
     */
    WindowManager.LayoutParams windowParams;

    /**
     * Hides or shows the status and navigation bars through the VideoView on API 16 and above; on
     * older versions the call does nothing.
     */
    @SuppressLint("NewApi")
    private void setFullscreen(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (enable) {
                systemUiFlags |= (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                vv.setSystemUiVisibility(systemUiFlags);
            } else {
                systemUiFlags &= ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                vv.setSystemUiVisibility(systemUiFlags);
            }
        }
    }

    /**
     * Setup order matters here: preferences and intent extras are read before loadChannels,
     * because loadChannels compares each entry with kanal_no to find the starting index.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vplayer);

        // Load preferences
        ayar = getSharedPreferences("DB", MODE_PRIVATE);
        // When the saved option is on, the player is locked to landscape, with either landscape
        // side allowed by the sensor.
        if (ayar.getBoolean("OynaticiSabitle", false))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Set full screen
        appUtils.setFullScreen(true, getWindow());

        // Set screen awake
        appUtils.keepScreenOn(getWindow());


        // Created on the UI thread, so posted runnables touch the views on that thread.
        handler = new Handler();

        // Image loader setup
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.MIN_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The image loader singleton must be set up before the next and previous buttons call
        // displayImage. It uses low-priority threads, newest request first, and a 50 MB disk cache
        // with MD5 file names.
        ImageLoader.getInstance().init(config);
        // Both lists come from preferences as JSON text and are parsed later in loadChannels.
        kategorilerStr = ayar.getString("Kategoriler", "[]");
        kanallarStr = ayar.getString("Kanallar", "[]");

        // Favori listesini al
        String favoriListesi = ayar.getString("FavoriListesi", "[]"); // Json dizisi olarak saklanmakta
        // Favourites are stored as a JSON array; each element is turned into a string so
        // contains() can match field "A". Invalid JSON leaves the list empty.
        try {
            JSONArray jsonArray = new JSONArray(favoriListesi);
            for (int i = 0; i < jsonArray.length(); i++) {
                favoriler.add(jsonArray.get(i).toString());
            }
        } catch (JSONException ignored) {
        }

        // Ses ayarlamalari
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Starting volume is read from the system and capped at the stream maximum, so MuteButon
        // has a value to restore even before any change.
        currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeLevel = currentVolume;
        if (volumeLevel > maxVolume) volumeLevel = maxVolume;

        // Parlaklık ayarlarına erişim saglama
        windowParams = getWindow().getAttributes();


        Vitamio.isInitialized(this);

        // Ad and report settings come from preferences with defaults: device 0, empty hash, zero
        // ad count.
        aygitNo = ayar.getLong("AygitNo", 0L);
        hash = ayar.getString("Hash", "");
        adsCount = ayar.getInt("AdsCount", 0);
        adsHash = ayar.getString("AdsHash", getString(R.string.mobile_core));
        // The countdown starts one below adsCount so the first ad comes on play adsCount. With
        // adsCount 3 the counter runs 2, 1, 0, and the ad shows on plays 3, 6, 9 and so on.
        if (adsCount > 0) {
            adCounter = adsCount - 1;
        } else {
            adCounter = 0;
        }

        // Turns on the MobileCore interstitial path in onPrepared.
        adFull = ayar.getBoolean("AdsInterstitial", false);
        admob_gecisiD = ayar.getString("AdMobInterstitialAdUnitId", getString(R.string.admob_interstitialunitid));
        adAdmob = ayar.getBoolean("AdMobInterstitialAds", false);

        // The ad object exists only when AdMob is enabled; onPrepared uses it only under the same
        // flag.
        if (adAdmob) {
            // Interstitial ad kontrolü
            interstitial = new InterstitialAd(this);
            // set the ad unit ID
            interstitial.setAdUnitId(admob_gecisiD);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                }

            });

        }


        // The launching intent supplies the starting channel number, its stream URL, the user
        // agent and the PlayerControl flag.
        final Intent intent = getIntent();
        kanal_no = intent.getStringExtra("KanalNo");
        baglanti = intent.getStringExtra("ServerUrl");
        // Assigns the field declared further down with the other per-channel launch parameters.
        userAgent = intent.getStringExtra("UserAgent");

        // Kanal listesini baslatlma
        channelAdapter = new ChannelAdapter(this, kanallar);


        footer_view = (RelativeLayout) findViewById(R.id.footerLayout);
        KanalLogo = (ImageView) findViewById(R.id.footerKanalLogo);
        KanalAdi = (TextView) findViewById(R.id.footerKanalAdi);
        KanalDetay = (TextView) findViewById(R.id.footerAciklama);
        left_view = (RelativeLayout) findViewById(R.id.leftLayout);
        right_view = (RelativeLayout) findViewById(R.id.rightLayout);
        bottom_view = (RelativeLayout) findViewById(R.id.menuLayout);
        pb = (ProgressBar) findViewById(R.id.probar);
        detail_view = (TextView) findViewById(R.id.statusBar);
        vv = (VideoView) findViewById(R.id.videoView);
        channelList = (ListView) findViewById(R.id.KanalListesi);
        // The adapter is attached before loadChannels fills kanallar, and its later refresh
        // redraws the list.
        channelList.setAdapter(channelAdapter);
        category_button = (Button) findViewById(R.id.KategoriButon);
        control_button = (ImageButton) findViewById(R.id.KontrolButon);


        // The string "true" adds a Vitamio MediaController; any other value leaves the video
        // without on-screen controls.
        boolean player_button = intent.getStringExtra("PlayerControl").equals("true");

        if (player_button) {
            MediaController mediaController = new MediaController(this);
            vv.setMediaController(mediaController);
        }

        // Sets a 32-bit surface pixel format before any video is attached.
        vv.getHolder().setFormat(PixelFormat.RGBX_8888);
        // Header map used only in the branch below where the user agent is non-empty.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user-agent", userAgent);


        // A custom user agent is sent as a request header; otherwise the URI is opened with no
        // extra headers.
        if (userAgent != null && !userAgent.equals("")) {
            vv.setVideoURI(Uri.parse(baglanti), headers);
        } else {
            vv.setVideoURI(Uri.parse(baglanti));
        }


        // Focus lets D-pad and media keys reach this activity while the video is showing.
        vv.requestFocus();
        // Runs for each stream that becomes ready, both the first one and those opened later by
        // playChannel.
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Opens up the screen-mode, quality and rotation handling, which all check this
                // flag.
                prepared = true;
                control_button.setImageResource(R.drawable.control_pause_48dp);

                // Pencere boyutunu ayarla
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape starts in mode 3 and portrait in mode 0, the same choice
                    // onConfigurationChanged makes.
                    screenMode = 3;
                    applyVideoLayout(screenMode);
                } else {
                    screenMode = 0;
                    applyVideoLayout(screenMode);
                }

                // Hides the loading spinner shown by playChannel, then starts playback.
                pb.setVisibility(View.GONE);
                vv.start();

                // Alternate between AdMob and MobileCore interstitials every adsCount plays
                if (adsCount > 0) {
                    // When both networks are on, interstitialShown picks which one runs: false
                    // means MobileCore next, true means AdMob next, so they take turns starting
                    // with MobileCore. With only one on, that one is always used; with neither on,
                    // only the counter resets.
                    if (adCounter <= 0) {

                        if (adAdmob && (interstitialShown || !adFull)) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitial.loadAd(adRequest);
                            interstitialShown = false;
                        } else if (adFull && (!interstitialShown || !adAdmob)) {
                            showInterstitial(MobileCore.AD_UNIT_TRIGGER.ACTION_BREAK);
                            interstitialShown = true;
                        }
                        // The counter resets to adsCount and is then decremented below, so the
                        // next ad comes adsCount plays later.
                        adCounter = adsCount;
                    }

                    adCounter--;
                }
                // Each prepared stream is reported as "ok" with the current channel number.
                ProblemReporter.sendReport(vPlayerActivity.this, aygitNo, hash, kanal_no, "ok", "vitamioplayer");
            }
        });

        // Each playback error is reported as "fail" and a toast is shown; returning false tells
        // the player the error was not handled here.
        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                ProblemReporter.sendReport(vPlayerActivity.this, aygitNo, hash, kanal_no, "fail", "vitamioplayer");
                Toast.makeText(vPlayerActivity.this, getString(R.string.player_error), Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // Scroll, fling and double-tap events come only from touches routed through onTouchEvent.
        mDetector = new GestureDetectorCompat(this, this);
        mDetector.setOnDoubleTapListener(this);
        setFullscreen(true);
        // A list tap hides all panels and plays at once, with no footer preview or delay.
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setFullscreen(true);
                left_view.setVisibility(View.INVISIBLE);
                right_view.setVisibility(View.INVISIBLE);
                bottom_view.setVisibility(View.INVISIBLE);
                // The position is in the currently filtered list, which is the same index
                // that next/previous use.
                mediaplayer_secim = position;
                playChannel(mediaplayer_secim);
            }
        });
        // Must run after kanal_no is read from the intent, since it sets mediaplayer_secim to that
        // channel's position.
        loadChannels();

    }

    /**
     * Records which ad network ran last; showInterstitial and onPrepared both update it.
     */
    Boolean interstitialShown = false;

    /**
     * Registers a listener and then asks MobileCore to load an interstitial for the given trigger.
     * When the unit reports ready, it is shown for each trigger passed in, and an ACTION_START
     * show also reloads adCounter if it has reached 0.
     */
    public void showInterstitial(MobileCore.AD_UNIT_TRIGGER trigger) {
        MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
            @Override
            public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, AdUnitEventListener.EVENT_TYPE eventType, MobileCore.AD_UNIT_TRIGGER... trigger) {
                if (adUnit == MobileCore.AD_UNITS.INTERSTITIAL && eventType == AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY) {
                    for (MobileCore.AD_UNIT_TRIGGER myTrigger : trigger) {
                        if (myTrigger.equals(MobileCore.AD_UNIT_TRIGGER.ACTION_START)) {
                            MobileCore.showInterstitial(vPlayerActivity.this, MobileCore.AD_UNIT_TRIGGER.ACTION_START, null);
                            if (adCounter == 0)
                                adCounter = adsCount;
                        } else if (myTrigger.equals(MobileCore.AD_UNIT_TRIGGER.ACTION_BREAK)) {
                            MobileCore.showInterstitial(vPlayerActivity.this, MobileCore.AD_UNIT_TRIGGER.ACTION_BREAK, null);
                        }
                    }
                }
            }
        });

        MobileCore.loadAdUnit(MobileCore.AD_UNITS.INTERSTITIAL, trigger);
        interstitialShown = true;
    }

    /**
     * Hides the footer and cancels any pending delayed switch, so no channel change fires while
     * the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        KanalVazgec(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }


    // End OnCreate*****************

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taplar dısında dokunmalar
        this.mDetector.onTouchEvent(event);

        //Asagıdaki serit
        int eventaction = event.getActionMasked();
        // The strip is visible only while a finger is down; lifting the finger hides it and clears
        // the text.
        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                detail_view.setVisibility(View.VISIBLE);
                break;

            case MotionEvent.ACTION_UP:
                detail_view.setVisibility(View.INVISIBLE);
                detail_view.setText("");
                break;
        }

        // The gesture detector has already seen the event above, so this return value does not
        // affect gesture handling.
        return super.onTouchEvent(event);
    }

    // Gesture Loading***********************************************************

    @Override
    public boolean onDown(MotionEvent event) {

        // Records the start point for onScroll; returning true is required for the detector to
        // keep sending scroll and fling events for this gesture.
        y1 = event.getRawY();
        x1 = event.getRawX();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * Single taps are consumed with no action; only double taps toggle the panels.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    // Vertical swipes: left third brightness, middle third channel change, right third volume
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Vertical swipe steps apply only while neither side panel is open.
        if (e1 != null && e2 != null && left_view.getVisibility() != View.VISIBLE && right_view.getVisibility() != View.VISIBLE) {
            try {
                float currentSwipeY = e2.getRawY();
                float lastTouchY = y1;

                float touchX = e1.getRawX();
                float touchY = e1.getRawY();

                DisplayMetrics dm = getResources().getDisplayMetrics();

                // Step size is one twentieth of screen height; on a 1920 px tall screen each 96 px
                // of travel fires one step.
                int twentiethHeight = Math.round(dm.heightPixels / 20);

                // Distance since the last step anchor y1, while the direction test below uses the
                // gesture's own start point.
                float Y_DiffBase = lastTouchY - currentSwipeY;
                // Only scrolls more vertical than horizontal are handled; others return false.
                if (Math.abs(touchY - currentSwipeY) > Math.abs(touchX - e2.getRawX())) {
                    if ((touchY - currentSwipeY) > 0) {
                        // UP
                        if (Y_DiffBase > twentiethHeight) {
                            y1 = e2.getRawY();
                            // The column is picked by the starting x. On a 1080 px wide screen,
                            // below 360 changes brightness, below 720 changes channel, and the
                            // rest changes volume.
                            if (touchX < (dm.widthPixels / 3)) {

                                // Brightness rises 10 per step and is capped at 100.
                                cur_ay += 10;
                                if (cur_ay > 100) {
                                    cur_ay = 100;
                                }
                                // cur_ay is a float, so the label reads like "%100.0".
                                detail_view.setText(getString(R.string.player_brightness) + ": %" + String.valueOf(cur_ay));
                                windowParams.screenBrightness = cur_ay / 100;
                                getWindow().setAttributes(windowParams);

                            } else if (touchX < ((dm.widthPixels / 3) * 2)) {
                                // Upward steps in the middle column start the same delayed
                                // next-channel preview as the next button.
                                SonrakiButon(null);


                            } else {
                                // Volume is re-read from the system each step so changes made with
                                // hardware keys are kept; flag 0 shows no system volume UI, only
                                // the strip.
                                currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                                volumeLevel = currentVolume;
                                volumeLevel++;
                                if (volumeLevel > maxVolume) {
                                    volumeLevel = maxVolume;
                                }
                                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
                                detail_view.setText(getString(R.string.player_volume) + ": " + volumeLevel);
                            }

                        }
                    } else {
                        // Down
                        if ((Y_DiffBase * -1) > twentiethHeight) {
                            y1 = e2.getRawY();
                            if (touchX < (dm.widthPixels / 3)) {
                                // Brightness floors at 10, giving screenBrightness 0.1, while the
                                // label then reads 0.0.
                                cur_ay -= 10;
                                if (cur_ay < 10) {
                                    cur_ay = 10;
                                    detail_view.setText(getString(R.string.player_brightness) + ": %" + String.valueOf(0.0));
                                } else {
                                    detail_view.setText(getString(R.string.player_brightness) + ": %" + String.valueOf(cur_ay));
                                }
                                windowParams.screenBrightness = cur_ay / 100;
                                getWindow().setAttributes(windowParams);

                            } else if (touchX < ((dm.widthPixels / 3) * 2)) {
                                // Downward steps in the middle column start the previous-channel
                                // preview.
                                OncekiButon(null);
                            } else {
                                currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                                volumeLevel = currentVolume;
                                volumeLevel--;
                                if (volumeLevel < 0) {
                                    volumeLevel = 0;
                                }
                                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
                                detail_view.setText(getString(R.string.player_volume) + ": " + volumeLevel);
                            }
                        }
                    }

                    // Vertical scrolls are consumed even when the travel is still below one step.
                    return true;
                }
            } catch (Exception e) {
                // Any exception is printed and the scroll is reported as not handled.
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Uses view-relative coordinates. A horizontal fling to the right calls toggleLeftPanel
        // and one to the left calls toggleRightPanel; vertical flings reach the empty hooks. True
        // is returned whenever both events exist, even below the thresholds.
        if (e1 != null && e2 != null) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            toggleLeftPanel();
                        } else {
                            toggleRightPanel();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * With the right panel open, a right swipe closes it and the bottom menu, and restores
     * fullscreen if the left panel is hidden. Otherwise it only opens the left panel; this path
     * never closes it.
     */
    public void toggleLeftPanel() {
        if (right_view.getVisibility() == View.VISIBLE) {
            if (left_view.getVisibility() == View.INVISIBLE) {
                setFullscreen(true);
            }
            bottom_view.setVisibility(View.INVISIBLE);
            right_view.setVisibility(View.INVISIBLE);
        } else {
            left_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of toggleLeftPanel: with the left panel open, a left swipe closes it, and also hides
     * the menu and restores fullscreen if the right panel is hidden. Otherwise it opens the right
     * panel together with the bottom menu.
     */
    public void toggleRightPanel() {
        if (left_view.getVisibility() == View.VISIBLE) {
            if (right_view.getVisibility() == View.INVISIBLE) {
                setFullscreen(true);
                bottom_view.setVisibility(View.INVISIBLE);
            }
            left_view.setVisibility(View.INVISIBLE);
        } else {
            right_view.setVisibility(View.VISIBLE);
            bottom_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hooks for vertical flings; they currently do nothing.
     */
    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    /**
     * Consumed with no action so a single tap does nothing.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    /**
     * Shows or hides all three panels together. Showing them also leaves fullscreen so the system
     * bars can be reached; hiding them restores fullscreen.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (left_view.getVisibility() != View.VISIBLE && right_view.getVisibility() != View.VISIBLE) {
            setFullscreen(false);
            left_view.setVisibility(View.VISIBLE);
            right_view.setVisibility(View.VISIBLE);
            bottom_view.setVisibility(View.VISIBLE);
        } else {
            setFullscreen(true);
            left_view.setVisibility(View.INVISIBLE);
            right_view.setVisibility(View.INVISIBLE);
            bottom_view.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    // End Gesture Load *********************************************************
    public void SesYukseltButon(View view) {
        // Clears the mute flag and raises the system volume by one step, capped at the maximum;
        // FLAG_SHOW_UI shows the system volume slider.
        mutelemede = false;
        currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeLevel = currentVolume;
        volumeLevel++;
        if (volumeLevel > maxVolume) {
            volumeLevel = maxVolume;
        }
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Lowers the volume by one step, never below 0, and clears the mute flag.
     */
    public void SesAzaltButon(View view) {
        mutelemede = false;
        currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeLevel = currentVolume;
        volumeLevel--;
        if (volumeLevel < 0) {
            volumeLevel = 0;
        }
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Unmuting restores volumeLevel, the value this class last set. If it was 7 when muting,
     * pressing again sets 7 even if the system volume was changed elsewhere in between.
     */
    public void MuteButon(View view) {
        if (mutelemede) {
            mutelemede = false;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, AudioManager.FLAG_SHOW_UI);
        } else {
            mutelemede = true;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Two passes: first keep the channels this player handles and collect their category ids, then
     * keep only the categories that have kept channels, plus id "0".
     */
    private void loadChannels() {
        // Category ids, from field "C", of the kept channels, with no duplicates.
        List visible_categories = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(kanallarStr);
            // Cleared first so a reload does not duplicate entries.
            kanallar.clear();
            // Counts kept channels only, so the index found for kanal_no matches the adapter
            // position while no filter is applied.
            int sayac = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String lFav;

                // Channels for other player types are skipped entirely and their categories are
                // not counted.
                if (obj.getString("H").equals("defaultplayer") || obj.getString("H").equals("vitamioplayer")) {
                    if (!visible_categories.contains(obj.getString("C"))) {
                        visible_categories.add(obj.getString("C"));
                    }

                    // Favori değerini belirle
                    if (favoriler.contains(obj.getString("A"))) {
                        lFav = "1";
                    } else {
                        lFav = "0";
                    }

                    // Starts the selection at the intent's channel; if it is not found,
                    // mediaplayer_secim keeps its earlier value, 0 on first load.
                    if (kanal_no.equals(obj.getString("A")))
                        mediaplayer_secim = sayac;

                    // Each field is read with getString, so a missing key throws JSONException.
                    // The load stops at that object and the toast is shown; the adapter refresh
                    // and the category pass below then do not run.
                    kanallar.add(new ChannelInfo(
                            obj.getString("A")
                            , obj.getString("B")
                            , obj.getString("C")
                            , obj.getString("D")
                            , obj.getString("E")
                            , obj.getString("F")
                            , obj.getString("G")
                            , obj.getString("H")
                            , obj.getString("I")
                            , obj.getString("J")
                            , obj.getString("K")
                            , obj.getString("L")
                            , obj.getString("M")
                            , obj.getString("R")
                            , obj.getString("N")
                            , obj.getString("O")
                            , lFav
                    ));

                    sayac++;
                }
            }
            // Refreshes the list after all channels are added, before the category pass.
            channelAdapter.notifyDataSetChanged();

            // Categories keep their JSON order; the first kept one is what FavoriButon switches
            // back to.
            jsonArray = new JSONArray(kategorilerStr);
            kategoriler.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Categories with at least one kept channel are listed; id "0" is also listed and
                // names the button, unless it was already matched by this first branch.
                if (visible_categories.contains(obj.getString("A"))) {
                    kategoriler.add(new CategoryItem(
                            obj.getString("A")
                            , obj.getString("B")
                            , obj.getString("C")
                            , obj.getString("D")
                            , obj.getString("E")
                    ));
                } else if (obj.getString("A").equals("0")) {
                    kategoriler.add(new CategoryItem(
                            obj.getString("A")
                            , obj.getString("B")
                            , obj.getString("C")
                            , obj.getString("D")
                            , obj.getString("E")
                    ));
                    category_button.setText(obj.getString("B"));


                }
            }
        } catch (JSONException e) {
            // Shown for any JSON error in either pass.
            Toast.makeText(this, getString(R.string.main_beklenmedikhataolustu), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Per-channel launch parameters copied from the chosen ChannelInfo by playChannel and passed
     * on unchanged to playLink.
     */
    String kanal_adi;
    String playerType;
    String playerControl;
    String openType;
    String patternText;
    String staticText;
    String linkIndex;
    String headers;
    String userAgent;


    /**
     * Plays a position in the filtered list. An out-of-range index only shows a toast. Otherwise
     * it copies the channel's parameters, shows opening and waiting toasts, and, if the network is
     * up, shows the spinner and hands everything to StreamLauncher.playLink.
     */
    private void playChannel(int no) {
        if (channelAdapter.getCount() > no && no >= 0) {
            kanal_no = channelAdapter.getChannel(no).getChannelNo();
            kanal_adi = channelAdapter.getChannel(no).getName();
            baglanti = channelAdapter.getChannel(no).getServerUrl();
            playerType = channelAdapter.getChannel(no).getPlayerType();
            playerControl = channelAdapter.getChannel(no).getPlayerControl();
            openType = channelAdapter.getChannel(no).getOpenType();
            patternText = channelAdapter.getChannel(no).getPatternText();
            staticText = channelAdapter.getChannel(no).getStaticText();
            linkIndex = channelAdapter.getChannel(no).getLinkIndex();
            headers = channelAdapter.getChannel(no).getHeaders();
            userAgent = channelAdapter.getChannel(no).getUserAgent();
            Toast.makeText(this, kanal_adi + " " + getString(R.string.main_aciliyor), Toast.LENGTH_SHORT).show();
            Toast.makeText(this, getString(R.string.main_bekleyiniz), Toast.LENGTH_LONG).show();
            if (appUtils.isNetworkAvailable(vPlayerActivity.this)) {
                pb.setVisibility(View.VISIBLE);
                streamLauncher.playLink(vPlayerActivity.this, channelList, vv, kanal_no, kanal_adi, baglanti, playerType, playerControl, openType, patternText, staticText, linkIndex, headers, userAgent);
            } else {
                Toast.makeText(vPlayerActivity.this, getString(R.string.main_internetbaglantihatasi), Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getString(R.string.player_kanalbulunamadi), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the preview and cancels the pending switch. mediaplayer_secim keeps the previewed
     * index, so the next press continues from there.
     */
    public void KanalVazgec(View view) {
        footer_view.setVisibility(View.INVISIBLE);

        if (mRunnable != null) {
            handler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Set only once a stream is prepared and never cleared in this class; it gates screen mode,
     * quality and rotation handling.
     */
    boolean prepared = false;

    /**
     * With the preview showing, it cancels the switch; while playing, it pauses. Otherwise it
     * reopens the selected channel through playChannel, moving an out-of-range index such as -1 to
     * 0.
     */
    public void KontrolButon(View view) {
        if (footer_view.getVisibility() == View.VISIBLE) {
            KanalVazgec(null);
            Toast.makeText(this, getString(R.string.player_iptaledildi), Toast.LENGTH_SHORT).show();
        } else {
            if (vv.isPlaying()) {
                control_button.setImageResource(R.drawable.control_play_48dp);
                vv.pause();
            } else {
                if (channelAdapter.getCount() > 0) {
                    if (mediaplayer_secim < 0 || mediaplayer_secim >= channelAdapter.getCount()) {
                        mediaplayer_secim = 0;
                    }
                    playChannel(mediaplayer_secim);
                }
            }
        }
    }

    /**
     * Armed by the first exit press and cleared 2000 ms later.
     */
    boolean exitTime = false;

    /**
     * A second press within two seconds ends the whole process; a first press only shows the hint
     * and arms exitTime.
     */
    public void menuCikis(View view) {
        if (exitTime) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            exitTime = true;
            Toast.makeText(this, R.string.main_cikis_mesaj, Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    exitTime = false;
                }
            };
            handler.postDelayed(r, 2000);
        }
    }

    /**
     * The sleep-mode dialog is built and handled by SleepModeDialog.
     */
    public void menuUykuModu(View view) {
        SleepModeDialog.showSleepModeDialog(this);
    }

    // Maps the screen mode to a Vitamio video layout
    public void applyVideoLayout(int screenMode) {
        // Maps modes 1 to 3 to layout values; mode 0 and any other value go to the default branch.
        switch (screenMode) {
            case 1:
                vv.setVideoLayout(0, 0);
                break;
            case 2:
                vv.setVideoLayout(3, 0);
                break;
            case 3:
                vv.setVideoLayout(2, 0);
                break;
            default:
                vv.setVideoLayout(1, 0);
                break;
        }
    }

    /**
     * Cycles 0, 1, 2, 3 and back to 0 on each press; does nothing before the first stream is
     * prepared.
     */
    public void menuEkranModu(View view) {
        if (prepared) {
            screenMode++;
            if (screenMode >= 4)
                screenMode = 0;
            applyVideoLayout(screenMode);
        }
    }

    /**
     * The three dialog rows map in order to quality values 16, 0 and -16; before a stream is
     * prepared a choice does nothing, not even the toast.
     */
    public void menuKalite(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(vPlayerActivity.this);
        dialogBuilder.setTitle(getString(R.string.yayinkalite_baslik));
        final List<CharSequence> items = new ArrayList<CharSequence>();
        items.add(getString(R.string.yayinkalite_yuksek));
        items.add(getString(R.string.yayinkalite_orta));
        items.add(getString(R.string.yayinkalite_dusuk));

        dialogBuilder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                if (prepared) {
                    switch (position) {
                        case 0:
                            Toast.makeText(vPlayerActivity.this, getString(R.string.yayinkalite_yuksek_mesaj), Toast.LENGTH_SHORT).show();
                            vv.setVideoQuality(16);
                            break;
                        case 1:
                            Toast.makeText(vPlayerActivity.this, getString(R.string.yayinkalite_orta_mesaj), Toast.LENGTH_SHORT).show();
                            vv.setVideoQuality(0);
                            break;
                        case 2:
                            Toast.makeText(vPlayerActivity.this, getString(R.string.yayinkalite_dusuk_mesaj), Toast.LENGTH_SHORT).show();
                            vv.setVideoQuality(-16);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Keeps a reference to the dialog most recently shown.
        dialog = dialogBuilder.create();
        dialog.show();
    }


    /**
     * Switches between the favourites filter and the first category. Going back from favourites
     * uses kategoriler.get(0): a real id filters by category, while "0" clears the name filter to
     * show all. Both ways, the list scrolls to the top, any pending switch is cancelled and the
     * selection becomes -1.
     */
    public void FavoriButon(View view) {
        if (FAV_SIRALAMA) {
            category_button.setText(kategoriler.get(0).getName());
            FAV_SIRALAMA = false;
            CAT_SIRALAMA = true;
            channelAdapter.resetFilter();
            if (!kategoriler.get(0).getId().equals("0")) {
                channelAdapter.getCategoryFilter().filter(kategoriler.get(0).getId());
            } else {
                channelAdapter.getNameFilter().filter("");
            }
        } else {
            category_button.setText(getString(R.string.player_favorilerim));
            FAV_SIRALAMA = true;
            CAT_SIRALAMA = false;
            channelAdapter.resetFilter();
            // Keeps channels whose favourite value is "1", the value loadChannels gives to entries
            // found in favoriler.
            channelAdapter.getFavoriteFilter().filter("1");
        }
        channelList.setSelectionAfterHeaderView();
        KanalVazgec(null);
        mediaplayer_secim = -1;
    }

    /**
     * Lists the kept categories in order. Choosing one resets filters and either filters by its id
     * or, for id "0", shows all channels; then the selection resets as in FavoriButon.
     */
    public void KategoriButon(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(vPlayerActivity.this);
        dialogBuilder.setTitle(getString(R.string.action_category));
        final List<CharSequence> items = new ArrayList<CharSequence>();
        for (int i = 0; i < kategoriler.size(); i++) {
            items.add(kategoriler.get(i).getName());
        }

        dialogBuilder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int itemPosition) {
                FAV_SIRALAMA = false;
                CAT_SIRALAMA = false;
                channelAdapter.resetFilter();
                String kategori_id = kategoriler.get(itemPosition).getId();
                category_button.setText(kategoriler.get(itemPosition).getName());
                if (!kategori_id.equals("0")) {
                    CAT_SIRALAMA = true;
                    channelAdapter.getCategoryFilter().filter(kategori_id);
                } else {
                    channelAdapter.getNameFilter().filter("");
                }
                channelList.setSelectionAfterHeaderView();
                KanalVazgec(null);
                mediaplayer_secim = -1;
            }
        });
        dialog = dialogBuilder.create();
        dialog.show();

    }

    /**
     * Moves back one position, wrapping from 0 or -1 to the last; with 5 channels, index 0 becomes
     * 4. It fills the footer and restarts a 3000 ms timer that plays the channel, so quick presses
     * play only where they stop.
     */
    public void OncekiButon(View view) {
        if (channelAdapter.getCount() > 0) {
            if (mediaplayer_secim > 0) {
                mediaplayer_secim--;
            } else {
                mediaplayer_secim = channelAdapter.getCount() - 1;
            }
            // An empty logo string clears the image; otherwise the logo loads with the launcher
            // icon as placeholder and fallback.
            if (!channelAdapter.getChannel(mediaplayer_secim).getLogo().equals("")) {
                com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_launcher)
                        .showImageForEmptyUri(R.drawable.ic_launcher)
                        .showImageOnFail(R.drawable.ic_launcher)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();
                ImageLoader.getInstance().displayImage(channelAdapter.getChannel(mediaplayer_secim).getLogo(), KanalLogo, options);
            } else {
                KanalLogo.setImageDrawable(null);
            }
            // The label shows the 0-based filtered index, e.g. "0 - " followed by the name for the
            // first entry.
            KanalAdi.setText(mediaplayer_secim + " - " + channelAdapter.getChannel(mediaplayer_secim).getName());
            KanalDetay.setText(channelAdapter.getChannel(mediaplayer_secim).getDescription());
            footer_view.setVisibility(View.VISIBLE);
            if (mRunnable != null) {
                handler.removeCallbacks(mRunnable);
            }
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    // The timed runnable posts the switch to the same handler again, so it runs on
                    // a later pass of the main loop.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            footer_view.setVisibility(View.INVISIBLE);
                            playChannel(mediaplayer_secim);

                        }
                    });
                }
            };
            handler.postDelayed(mRunnable, 3000);
        } else {
            Toast.makeText(this, getString(R.string.player_kanalbulunamadi), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves forward one position, wrapping from the last to 0; with 5 channels, index 4 becomes 0,
     * and -1 becomes 0. Then the same footer preview and 3000 ms delayed play as OncekiButon.
     */
    public void SonrakiButon(View view) {
        if (channelAdapter.getCount() > 0) {
            if (mediaplayer_secim < channelAdapter.getCount() - 1) {
                mediaplayer_secim++;
            } else {
                mediaplayer_secim = 0;
            }
            if (!channelAdapter.getChannel(mediaplayer_secim).getLogo().equals("")) {
                com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_launcher)
                        .showImageForEmptyUri(R.drawable.ic_launcher)
                        .showImageOnFail(R.drawable.ic_launcher)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();
                ImageLoader.getInstance().displayImage(channelAdapter.getChannel(mediaplayer_secim).getLogo(), KanalLogo, options);
            } else {
                KanalLogo.setImageDrawable(null);
            }
            KanalAdi.setText(mediaplayer_secim + " - " + channelAdapter.getChannel(mediaplayer_secim).getName());
            KanalDetay.setText(channelAdapter.getChannel(mediaplayer_secim).getDescription());
            footer_view.setVisibility(View.VISIBLE);
            if (mRunnable != null) {
                handler.removeCallbacks(mRunnable);
            }
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            footer_view.setVisibility(View.INVISIBLE);
                            playChannel(mediaplayer_secim);

                        }
                    });
                }
            };
            handler.postDelayed(mRunnable, 3000);
        } else {
            Toast.makeText(this, getString(R.string.player_kanalbulunamadi), Toast.LENGTH_SHORT).show();
        }
    }

    // Klavye
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad up and down match swipe direction in the middle column. Volume keys go through
        // this class's own buttons, so they adjust STREAM_MUSIC and clear the mute flag.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                SonrakiButon(null);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                OncekiButon(null);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_VOLUME_UP:
                SesYukseltButon(null);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SesAzaltButon(null);

                return true;
            // Back first cancels a pending preview; if none is showing, it falls through to the
            // default branch and the normal back handling.
            case KeyEvent.KEYCODE_BACK:
                if (footer_view.getVisibility() == View.VISIBLE) {
                    KanalVazgec(null);
                    Toast.makeText(this, getString(R.string.player_iptaledildi), Toast.LENGTH_SHORT).show();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * After the first stream is prepared, each configuration change resets screenMode by
     * orientation, replacing any mode chosen with menuEkranModu.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (prepared) {
            // Pencere boyutunu ayarla
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenMode = 3;
                applyVideoLayout(screenMode);
            } else {
                screenMode = 0;
                applyVideoLayout(screenMode);
            }
        }
    }
}
