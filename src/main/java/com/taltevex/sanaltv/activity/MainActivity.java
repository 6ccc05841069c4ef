/*
 * Shows a channel list screen that loads cached category and channel JSON from the DB preferences,
 * refreshes it from a media server on a worker thread and rebuilds the adapter lists in
 * populateLists. Users narrow the channel list by search text, by category or by favourites.
 * Favourites are saved back as a JSON array. A tapped channel is handed to StreamLauncher. The
 * favoritesMode and categoryFilterMode flags, together with the search text, decide which adapter
 * filter is re-applied after each change. AdMob and MobileCore interstitials are shown on a
 * countdown of resumes.
 */
package com.taltevex.sanaltv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;
import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.adapter.CategoryAdapter;
import com.taltevex.sanaltv.adapter.CategoryItem;
import com.taltevex.sanaltv.adapter.ChannelAdapter;
import com.taltevex.sanaltv.adapter.ChannelInfo;
import com.taltevex.sanaltv.helper.AppUtils;
import com.taltevex.sanaltv.helper.HttpRequester;
import com.taltevex.sanaltv.helper.SleepModeDialog;
import com.taltevex.sanaltv.helper.StreamLauncher;
import com.taltevex.sanaltv.playertype.PlayerService;
import com.taltevex.sanaltv.playertype.vPlayerService;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
	
  EditText searchBox;
  /**
   * Seconds since the epoch, reset in fetchData just before the request, so the same value is sent
   * as unixtime and later stored as LastUpdate.
   */
  long unixTime;
  long deviceNo;
  String mediaServerUrl;
  ListView channelList;
  ListView categoryList;
  String deviceHash;
  SharedPreferences prefs;
  /**
   * Channel numbers as strings, loaded from the FavoriListesi JSON array and matched against each
   * channel's "A" field in populateLists. The whole list is written back after every toggle.
   */
  java.util.List favorites = new ArrayList();
  /**
   * Raw JSON text that populateLists parses; it holds the preference cache until a successful
   * fetch replaces it.
   */
  String categoriesJson;
  String channelsJson;
  /**
   * These lists are shared with the adapters, so they are cleared and refilled in place and then
   * followed by notifyDataSetChanged, never replaced.
   */
  java.util.List channels = new ArrayList();
  java.util.List categories = new ArrayList();
  AlertDialog favoriteDialog;
  String adsHash;
  /**
   * Resumes left before the next interstitial; onResume shows one when this is 0 or less.
   */
  int adsCountdown;
  SharedPreferences.Editor prefsEditor;
  HttpRequester apiClient = new HttpRequester();
  AppUtils appUtils = new AppUtils();
  int adsCount;
  AdView bannerAdView;
  InterstitialAd interstitialAd;
  String admobBannerUnitId;
  String admobInterstitialUnitId;
  /**
   * Records which ad network ran last: onResume picks AdMob when true and MobileCore when false,
   * so with both enabled they alternate.
   */
  Boolean interstitialShown = false;
  CategoryAdapter categoryAdapter;
  ChannelAdapter channelAdapter;
  SwipeRefreshLayout swipeRefresh;
  Thread loadThread;
  Boolean bannerAdsEnabled = false;
  Boolean interstitialAdsEnabled = false;
  Boolean mobileCoreAdsEnabled = false;
  StreamLauncher streamLauncher = new StreamLauncher();
  /**
   * At most one of these two flags is true, because every path that sets one clears the other.
   */
  Boolean favoritesMode = false;
  Boolean categoryFilterMode = false;
  
  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // Copies defaults from R.xml.sunucular into the DB preferences only for keys not yet set,
    // since readAgain is false.
    android.preference.PreferenceManager.setDefaultValues(this, "DB", Context.MODE_PRIVATE, R.xml.sunucular, false);
    prefs = getSharedPreferences("DB",Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
    if(prefs.getBoolean("TamEkran", true)){
    	appUtils.setFullScreen(true, this.getWindow());
    }
    // The disk cache is capped at 52428800 bytes (50 × 1024 × 1024), and LIFO order loads the most
    // recently requested images first.
    com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this)
        .threadPriority(Thread.MIN_PRIORITY).denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).diskCacheSize(52428800)
        .tasksProcessingOrder(QueueProcessingType.LIFO).build();
    // The ImageLoader singleton has to be initialised once before it can load any images.
    ImageLoader.getInstance().init(config);
    categoriesJson = prefs.getString("Kategoriler", "[]");
    channelsJson = prefs.getString("Kanallar", "[]");
    unixTime = System.currentTimeMillis() / 1000;
    try
    {
      // Every stored element is kept as a string, so later contains and equals checks compare it
      // with the text of the KanalNo views and the "A" fields.
      JSONArray favoritesJsonArray = new JSONArray(prefs.getString("FavoriListesi", "[]"));
      for (int i = 0; i < favoritesJsonArray.length(); i++) { 
		favorites.add(favoritesJsonArray.get(i).toString());
      }
    } catch (JSONException e)
    {
    	// A malformed favorites list is ignored
    }
    deviceNo = prefs.getLong("AygitNo", 0L);
    deviceHash = prefs.getString("Hash", "");
    mediaServerUrl = prefs.getString("MediaServerUrl","");
    adsCount = prefs.getInt("AdsCount", 0);
    adsHash = prefs.getString("AdsHash", getString(R.string.mobile_core));
    // With adsCount 3 the countdown starts at 2, so the resume right after onCreate counts as the
    // first of three, and the third resume shows an ad.
    if (adsCount > 0) {
    	adsCountdown = adsCount-1;
    }
    else {
    	adsCountdown = 0;
    }
    mobileCoreAdsEnabled = prefs.getBoolean("AdsInterstitial", false);
    admobBannerUnitId = prefs.getString("AdMobAdUnitId", getString(R.string.admob_bannerunitid));
    bannerAdsEnabled = prefs.getBoolean("AdMobBannerAds", false);
    admobInterstitialUnitId = prefs.getString("AdMobInterstitialAdUnitId", getString(R.string.admob_interstitialunitid));
    interstitialAdsEnabled = prefs.getBoolean("AdMobInterstitialAds", false);
    bannerAdView = (AdView) findViewById(R.id.adView);
    if (bannerAdsEnabled) { 
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        bannerAdView.setVisibility(View.VISIBLE);
    } 
    // The listener shows the ad as soon as it loads; a load is requested only from onResume.
    if (interstitialAdsEnabled) {
    	interstitialAd = new InterstitialAd(this);
    	interstitialAd.setAdUnitId(admobInterstitialUnitId);
    	interstitialAd.setAdListener(new AdListener() { 
    		@Override public void onAdLoaded() {interstitialAd.show();} 
    		@Override public void onAdFailedToLoad(int errorCode) {//Do nothing.
    			}
			@Override public void onAdClosed() {//Do nothing.
			}
        });  
    }
    // This listener is registered before MobileCore.init, so it is already in place when init
    // reports success. loadInterstitial later replaces it.
    MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
		@Override
		public void onAdUnitEvent(MobileCore.AD_UNITS adUnit,
				AdUnitEventListener.EVENT_TYPE eventType, MobileCore.AD_UNIT_TRIGGER... triggers) {
			if (adUnit == MobileCore.AD_UNITS.INTERSTITIAL && eventType == AdUnitEventListener.EVENT_TYPE.AD_UNIT_INIT_SUCCEEDED) {
	    		// When MobileCore is enabled, an APP_START ad is requested at start-up. Setting
	    		// interstitialShown makes the next countdown in onResume pick AdMob when AdMob is
	    		// also enabled.
	    		if(mobileCoreAdsEnabled == true) {
		    		loadInterstitial(MobileCore.AD_UNIT_TRIGGER.APP_START);
		    		interstitialShown=true;
	    		}
	    	}
		}
  	});
    MobileCore.init(this, adsHash, MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);
    searchBox = (EditText) findViewById(R.id.AramaKutusu);
    // Both adapters wrap the same list objects that populateLists refills.
    categoryAdapter = new CategoryAdapter(this, categories);
    channelAdapter = new ChannelAdapter(this, channels);
    categoryList = (ListView) findViewById(R.id.KategoriListesi);
    categoryList.setAdapter(categoryAdapter);
    channelList = (ListView) findViewById(R.id.KanalListesi);
    channelList.setAdapter(channelAdapter);
    searchBox.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable s) {
    	//This does nothing
      }
      
      public void beforeTextChanged(CharSequence s, int start, int before, int count){
    	//This does nothing
      }
      
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
    	setTitle(getString(R.string.app_name));
        // Any deletion, or an edit starting at position 0, first clears the modes and filters. For
        // example, deleting "b" from "ab" gives count 0 < before 1, so the filter is reset and
        // then "a" is applied. setText("") also lands here with start 0, so code that wants a mode
        // clears the box before setting it.
        if ((count < before)||(start == 0)) {  
        	favoritesMode = false;
        	categoryFilterMode = false;
        	channelAdapter.resetFilter();
        }
        // Typing "b" after "a" (start 1, before 0, count 1) skips the reset, so the name filter is
        // applied on top of the current one.
        channelAdapter.getNameFilter().filter(s.toString());
        channelList.setSelectionAfterHeaderView();
      }
    });
    categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView parent, View view, int position, long id)
      {
        // Clearing the box first matters: the watcher would otherwise reset categoryFilterMode
        // after it is set below.
        if (!searchBox.getText().toString().equals("")) {
        	searchBox.setText("");
        }
        favoritesMode = false;
        categoryFilterMode = false;
      	channelAdapter.resetFilter();
        String selectedCategory = ((TextView)view.findViewById(R.id.KategoriNo)).getText().toString();
        // The row whose KategoriNo is "0" applies an empty name filter instead of a category
        // filter.
        if (!selectedCategory.equals("0")) {
        	categoryFilterMode = true;
        	channelAdapter.getCategoryFilter().filter(selectedCategory);
        } else {
        	channelAdapter.getNameFilter().filter("");
        }
        channelList.setSelectionAfterHeaderView();
        showChannels();
      }
    });
    channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
      {
        // Each row carries its data in TextViews, so the handlers read channel fields from the
        // view rather than from the adapter.
        final String channelNo = ((TextView)view.findViewById(R.id.KanalNo)).getText().toString();
        final String channelName = ((TextView)view.findViewById(R.id.KanalAdi)).getText().toString();
        final String categoryNoForFav = ((TextView)view.findViewById(R.id.KategoriNo)).getText().toString();
        final TextView favoriteView = (TextView)view.findViewById(R.id.Favori);
        final String favorite = favoriteView.getText().toString();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
        builder.setTitle(channelName);
        
        CharSequence[] items = new CharSequence[1];
        // The single dialog item offers adding or removing, depending on whether the row's Favori
        // text is "0".
        if(favorite.equals("0")) {
        	items[0] = getString(R.string.main_favoriekle);
        } else {
        	items[0] = getString(R.string.main_favorikaldir);
        }
        
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int item)
          {
            if (!favorite.equals("0")) { 
              favoriteView.setText("0");
            	for(int i=0; i < favorites.size(); i++) { 
            		if(channelNo.equals(favorites.get(i))){  
            			favorites.remove(i);
            		}
            	}
              // populateLists rebuilds the channel list from channelsJson with the new favourite
              // marks, and it also stops the refresh spinner.
              populateLists();
              Toast.makeText(MainActivity.this, getString(R.string.main_favorikaldirildi), Toast.LENGTH_LONG).show();
            }
            else {
              favoriteView.setText("1");
              if(!favorites.contains(channelNo)) {
            	  favorites.add(channelNo);
              }
              populateLists();
              Toast.makeText(MainActivity.this, getString(R.string.main_favorieklendi), Toast.LENGTH_LONG).show();
            }
            // commit writes synchronously, so the new favourites are stored before the filter is
            // re-applied.
            JSONArray favoritesJsonArray = new JSONArray(favorites);
            prefsEditor.putString("FavoriListesi", favoritesJsonArray.toString());
            prefsEditor.commit();
            // The filter is re-applied in priority order: favourites, then category, then search
            // text, then none. This keeps the user's current view after the rebuild.
            channelAdapter.resetFilter();
            if (favoritesMode) 
            {
            	channelAdapter.getFavoriteFilter().filter("1");
            } 
            else if(categoryFilterMode && !categoryNoForFav.equals("0")) 
            {
            	channelAdapter.getCategoryFilter().filter(categoryNoForFav);
            }			
            else if (!searchBox.getText().toString().equals(""))
            {
            	channelAdapter.getNameFilter().filter(searchBox.getText().toString());
            }
            else
            {
            	channelAdapter.getNameFilter().filter("");
            }
          }
        });
        favoriteDialog = builder.create();
        favoriteDialog.show();
        return true;
      }
    });
    channelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView parent, View view, final int position, long id)
      {
        // Both player services are stopped before a new stream is launched.
        stopService(new Intent(MainActivity.this, PlayerService.class));
        stopService(new Intent(MainActivity.this, vPlayerService.class));
        final String channelNo = ((TextView)view.findViewById(R.id.KanalNo)).getText().toString();
        final String channelName = ((TextView)view.findViewById(R.id.KanalAdi)).getText().toString();
        final String serverUrl = ((TextView)view.findViewById(R.id.ServerUrl)).getText().toString();
        final String playerType = ((TextView)view.findViewById(R.id.PlayerType)).getText().toString();
        final String playerControl = ((TextView)view.findViewById(R.id.PlayerControl)).getText().toString();
        final String openType = ((TextView)view.findViewById(R.id.OpenType)).getText().toString();
        final String patternText = ((TextView)view.findViewById(R.id.PatternText)).getText().toString();
        final String staticText = ((TextView)view.findViewById(R.id.StaticText)).getText().toString();
        final String linkIndex = ((TextView)view.findViewById(R.id.LinkIndex)).getText().toString();
        final String headers = ((TextView)view.findViewById(R.id.Headers)).getText().toString();
        final String userAgent = ((TextView)view.findViewById(R.id.UserAgent)).getText().toString();
        Toast.makeText(MainActivity.this, channelName + " " + getString(R.string.main_aciliyor), Toast.LENGTH_SHORT).show();
        Toast.makeText(MainActivity.this,getString(R.string.main_bekleyiniz),Toast.LENGTH_LONG).show();
        // Every hidden field of the row is passed on; when there is no network only a toast is
        // shown.
        if (appUtils.isNetworkAvailable(MainActivity.this)) 
        {
        		streamLauncher.playLink(MainActivity.this, channelList, null, channelNo, channelName, serverUrl, playerType, playerControl, openType, patternText, staticText, linkIndex, headers, userAgent);
        	}	else
				{
					Toast.makeText(MainActivity.this, getString(R.string.main_internetbaglantihatasi), Toast.LENGTH_LONG).show();
				}
      }
    });
    swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
    swipeRefresh.setOnRefreshListener(this);
    
    // Posting runs this after onCreate returns, so the spinner shows while the first fetch runs.
    swipeRefresh.post(new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(true);
 
            // Initialize data            
            fetchData();
        }
    });
  }
  
  /**
   * Replaces the global MobileCore listener. When an interstitial reports ready, it shows one ad
   * for each trigger in the event. An APP_START show also restarts the countdown when it has
   * reached 0.
   */
  public void loadInterstitial(final MobileCore.AD_UNIT_TRIGGER trigger) {
	  MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
		@Override
		public void onAdUnitEvent(MobileCore.AD_UNITS adUnit,
				AdUnitEventListener.EVENT_TYPE eventType, MobileCore.AD_UNIT_TRIGGER... triggers) {
	          if (adUnit == MobileCore.AD_UNITS.INTERSTITIAL && eventType == AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY) {
	        	  for (MobileCore.AD_UNIT_TRIGGER adTrigger : triggers) {
	        		  if(adTrigger.equals(MobileCore.AD_UNIT_TRIGGER.APP_START)) {
	        			  MobileCore.showInterstitial(MainActivity.this, MobileCore.AD_UNIT_TRIGGER.APP_START, null);
	        			  if(adsCountdown == 0) {
	        				  adsCountdown = adsCount;
	        			  }
	        		  }
	        		  else if (adTrigger.equals(MobileCore.AD_UNIT_TRIGGER.MAIN_MENU)) {
	        			  MobileCore.showInterstitial(MainActivity.this, MobileCore.AD_UNIT_TRIGGER.MAIN_MENU, null);
	        		  }
	        	  }
	          }
		}
  	});
	// The flag is set as soon as the load is requested, whether or not the ad is ever shown.
	MobileCore.loadAdUnit(MobileCore.AD_UNITS.INTERSTITIAL,trigger);
	interstitialShown = true;
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      // This toggles between the category list and the channel list.
      case R.id.action_category:
        if (categoryList.getVisibility() == View.VISIBLE) 
        {
          showChannels();
        }
        else
        {
          showCategories();
        }
        break;
      case R.id.action_favorites:
    	  showChannels();
          // The search box is cleared before favoritesMode is set, because the watcher resets both
          // flags when the text is cleared.
          if (!searchBox.getText().toString().equals("")) {
          	searchBox.setText("");
          }
    	  if (favoritesMode) {
    		  setTitle(getString(R.string.app_name));
    		  favoritesMode = false;
    		  categoryFilterMode = false;
    		  channelAdapter.resetFilter();
    		  channelAdapter.getNameFilter().filter("");
    	  } else {
    		  setTitle(getString(R.string.action_favorites));
    		  favoritesMode = true;
    		  categoryFilterMode = false;
    		  channelAdapter.resetFilter();
    		  channelAdapter.getFavoriteFilter().filter("1");
    	  }
          channelList.setSelectionAfterHeaderView();
    	  break;
      case R.id.action_sleepmode:
    	  SleepModeDialog.showSleepModeDialog(this);
        break;
    }
    return super.onOptionsItemSelected(item);
  }
  
  // Every adsCount resumes, shows an AdMob or MobileCore interstitial, alternating when both are enabled
  public void onResume()
  {
    super.onResume();
    // With adsCount 3: resumes 1 and 2 take the countdown from 2 to 0, and resume 3 shows an ad
    // and resets it to 3 then 2. After that an ad follows every third resume; an adsCount of 0
    // turns the counting off.
    if(adsCount > 0) {
	    if(adsCountdown <= 0) {
	    	// With both networks enabled these conditions alternate on interstitialShown; with one
	    	// enabled, only that branch can match.
	    	if(interstitialAdsEnabled == true && (interstitialShown == true || mobileCoreAdsEnabled == false)) {
	    		AdRequest adRequest = new AdRequest.Builder().build();
	    		interstitialAd.loadAd(adRequest);
	    		interstitialShown=false;
	    	}
	    	else if (mobileCoreAdsEnabled == true && (interstitialShown == false || interstitialAdsEnabled == false)) {
	    		loadInterstitial(MobileCore.AD_UNIT_TRIGGER.MAIN_MENU);
	    		interstitialShown=true;
	    	}
	      adsCountdown = adsCount;
	    }
   	adsCountdown--;
    }
  }
  
  boolean backPressedOnce = false;
  
  /**
   * Back first closes the category list, then clears the search, then drops the favourite or
   * category mode. Only after that does it ask for a second press to exit.
   */
  public boolean onKeyDown(final int keyCode, final KeyEvent event)
  {
	if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    if (categoryList.getVisibility() == View.VISIBLE) 
		{
         	showChannels();
			return true;
        } else if (!searchBox.getText().toString().equals("")) {
         	// Clearing the text makes the watcher reset the filters and modes.
         	searchBox.setText("");
         	return true;
        } else if (favoritesMode || categoryFilterMode) {
        	setTitle(getString(R.string.app_name));
        	favoritesMode = false;
        	categoryFilterMode = false;
        	channelAdapter.resetFilter();
        	channelAdapter.getNameFilter().filter("");
        	channelList.setSelectionAfterHeaderView();
        	return true;
        } else if(!backPressedOnce) {              
                backPressedOnce = true;
                Toast.makeText(this, R.string.main_cikis_mesaj, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
                return true;
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } 
      // Keys other than back, and back presses that fall through, go to the default handling.
      return super.onKeyDown(keyCode,event);
  }
  
  /**
   * Rebuilds both adapter lists from the cached JSON strings. Only categories used by at least one
   * channel are listed, plus the entry "0".
   */
  private void populateLists()
  {
	java.util.List tempCategories = new ArrayList();
    try{
      JSONArray channelsJsonArray = new JSONArray(channelsJson);
      channels.clear();
      for (int i = 0; i < channelsJsonArray.length(); i++)
      {
        JSONObject x = channelsJsonArray.getJSONObject(i);
        // This collects each distinct channel category code from the "C" field.
        if(!tempCategories.contains(x.getString("C")))
        {
        	tempCategories.add(x.getString("C"));
        }
        String fav = "0";
        if(favorites.contains(x.getString("A")))
        {
          fav = "1";
        }
        // getString throws on any missing key, which aborts the whole rebuild through the catch
        // below.
        channels.add(new ChannelInfo(x.getString("A"), x.getString("B"), x.getString("C"), x.getString("D"), x.getString("E"), x.getString("F"), x.getString("G"), x.getString("H"), x.getString("I"), x.getString("J"), x.getString("K"), x.getString("L"), x.getString("M"), x.getString("R"), x.getString("N"), x.getString("O"), fav));
      }
      channelAdapter.notifyDataSetChanged();
      // For example, if channel "C" values are "2", "2" and "5", and the categories are "0", "2",
      // "3" and "5", then "0", "2" and "5" are kept.
      JSONArray categoriesJsonArray = new JSONArray(categoriesJson);
      categories.clear();
      for (int i = 0; i < categoriesJsonArray.length(); i++)
      {
        JSONObject x = categoriesJsonArray.getJSONObject(i);
        if(tempCategories.contains(x.getString("A")) || x.getString("A").equals("0"))
        {
        	categories.add(new CategoryItem(x.getString("A"), x.getString("B"), x.getString("C"), x.getString("D"), x.getString("E")));
        }
      }
      categoryAdapter.notifyDataSetChanged();
      
    } catch(JSONException e) {
    	// Any JSON error ends the activity after a toast.
    	Toast.makeText(this,getString(R.string.main_beklenmedikhataolustu),Toast.LENGTH_LONG).show();
	    finish();
	}
    finally
    {
    	// The spinner stops on both success and error.
    	swipeRefresh.setRefreshing(false);
    }
  }
  
  /**
   * Sends the device fields and the last update time to mediaServerUrl on a new thread, stores a
   * valid reply and then rebuilds the lists on the UI thread.
   */
  private void fetchData() {
  loadThread = new Thread(new Runnable()
  {
    public void run()
    {
      unixTime = System.currentTimeMillis() / 1000;
      java.util.List params = new ArrayList();
      params.add(new BasicNameValuePair("aygitno", String.valueOf(deviceNo)));
      params.add(new BasicNameValuePair("hash", deviceHash));
      // The Kisisellestir flag, defaulting to false, is sent as "true" or "false".
      params.add(new BasicNameValuePair("kisisellestir", String.valueOf(prefs.getBoolean("Kisisellestir", false))));
      params.add(new BasicNameValuePair("unixtime", String.valueOf(unixTime)));
      // This sends 0 until the first successful update has been stored.
      params.add(new BasicNameValuePair("updatetime", String.valueOf(prefs.getLong("LastUpdate", 0L))));
      // The blocking request runs on the worker thread, off the UI thread.
      final String response = apiClient.request(mediaServerUrl, params,null,null);
      // View.post moves the result back to the UI thread, where the views and lists are touched.
      channelList.post(new Runnable()
      {
        public void run()
        {
          // An empty, "error" or "pass" reply keeps the cached JSON; any other reply must hold "X"
          // and "Y" strings.
          if ((!response.equals("")) && (!response.equals("error")) && (!response.equals("pass"))) 
          {
            try
            {
              JSONObject update = new JSONObject(response);
              categoriesJson = update.getString("X");
              channelsJson = update.getString("Y");
              prefsEditor.putString("Kategoriler", categoriesJson);
              prefsEditor.putString("Kanallar", channelsJson);
              // LastUpdate stores the unixtime sent with this request.
              prefsEditor.putLong("LastUpdate", unixTime);
              prefsEditor.commit();
            }
            catch (JSONException e)
            {
              Toast.makeText(MainActivity.this,
              getString(R.string.main_beklenmedikhataolustu), Toast.LENGTH_LONG).show();
            }
          }
          // The lists are rebuilt for every reply, including when only the cache is used.
          populateLists();
        }
      });
    }
  });
  
  // Without a network the lists are rebuilt from the cached JSON alone.
  if(loadThread.isAlive() || !appUtils.isNetworkAvailable(MainActivity.this))
  { 
    populateLists();
  } 
  else
  {
    loadThread.start();
  }
  }

	/**
	 * Shows the category list in place of the search box and channel list, hiding the banner when
	 * one is in use.
	 */
	private void showCategories()
	{
	  setTitle(getString(R.string.action_category));
	  searchBox.setVisibility(View.INVISIBLE);
	  swipeRefresh.setVisibility(View.INVISIBLE);
	  categoryList.setVisibility(View.VISIBLE);
	  if (bannerAdsEnabled) {
		  bannerAdView.setVisibility(View.INVISIBLE);
	  }
	}
	
	/**
	 * Shows the channel views again, titled for favourites when that mode is on.
	 */
	private void showChannels()
	{
		if (favoritesMode) {
			setTitle(getString(R.string.action_favorites));
		}
		else {
			setTitle(getString(R.string.app_name));
		}
	  searchBox.setVisibility(View.VISIBLE);
	  swipeRefresh.setVisibility(View.VISIBLE);
	  categoryList.setVisibility(View.INVISIBLE);
	  if (bannerAdsEnabled) {
		  bannerAdView.setVisibility(View.VISIBLE);
	  }
	}

	@Override
	public void onRefresh() {
            setTitle(getString(R.string.app_name));
            if (!searchBox.getText().toString().equals("")) {
            	searchBox.setText("");
            }
	        favoritesMode = false;
	        categoryFilterMode = false;
	        channelAdapter.resetFilter();
	        channelAdapter.getNameFilter().filter("");
            fetchData();	
	}
}
