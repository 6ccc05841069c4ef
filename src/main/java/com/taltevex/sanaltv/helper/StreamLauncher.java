/*
 * Turns a channel entry into a playable stream URL according to openType, then plays it in an
 * embedded Vitamio VideoView when one is given, or through PlayerLauncher when it is not. "direct"
 * plays serverUrl at once. Every other known mode shows a progress dialog, fetches and parses
 * pages on a background thread with HttpRequester and StreamParser, then posts the outcome to the
 * UI thread through listView.post. "callback" and "jsonitem" receive a JSON description of another
 * link and call playLink again with its fields, so resolution can chain through several modes. The
 * strings "", "error" and "notfound" act as failure markers, and "notfound" also sends a
 * ProblemReporter report.
 */
package com.taltevex.sanaltv.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Toast;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.activity.LinksActivity;

import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StreamLauncher {
	
	/**
	 * The branches below treat the strings this parser returns as a URL, a JSON array, or one of
	 * the failure markers "", "error" and "notfound".
	 */
	StreamParser pageParser = new StreamParser();
	HttpRequester httpFetcher = new HttpRequester();
	AppUtils networkChecker = new AppUtils();
	
	/**
	 * Re-read on every playLink call. "CodecKullan" (default true) is forwarded to PlayerLauncher,
	 * and "AygitNo" and "Hash" identify the device in problem reports.
	 */
	SharedPreferences prefs;
	
	/**
	 * Holds the background thread of the latest non-direct call; each such call overwrites it with
	 * a new, unstarted thread.
	 */
	Thread worker;
	
	/**
	 * The last link or quality picker built by the graphm3u8, rusya or youtube branches; it is
	 * replaced each time one is shown.
	 */
	AlertDialog dialog;
	
	/**
	 * Several parameters change meaning with openType. staticText is the endpoint URL for
	 * "callback" but a URL prefix for "staticpattern", patternText is the regex for both pattern
	 * modes, and linkIndex only affects "graphm3u8". headers and userAgent go with every fetch. An
	 * openType that matches no branch only shows the short "main_uyumsuzicerik" toast, with no
	 * report sent.
	 */
	public void playLink(final Context context, final ListView listView, final VideoView videoView, final String channelNo, final String channelName, final String serverUrl, final String playerType, final String playerControl, final String openType, final String patternText, final String staticText, final String linkIndex, final String headers, final String userAgent) {
		
		prefs = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
		
		if (openType.equals("direct")) {
			
			// A null videoView means there is no embedded player, so playback is handed to
			// PlayerLauncher instead.
			if (videoView != null) {
				// Playback is stopped before a new source is set so that the view switches streams
				// and does not keep the old one.
				videoView.stopPlayback();
				// The header map is always built, but it is passed only when userAgent is
				// non-empty; a null or empty agent uses the plain setVideoURI overload.
				Map<String, String> headerMap = new HashMap<String, String>();	    	    		
	    		headerMap.put("user-agent", userAgent);
	    		if (userAgent != null && !userAgent.equals("")) {
	    			// The tag stores the URL now loaded into the view, so other code can read
	    			// which stream is playing.
	    			videoView.setTag(serverUrl);
	    			videoView.setVideoURI(Uri.parse(serverUrl), headerMap);
	    		} else {
	    			videoView.setTag(serverUrl);
	    			videoView.setVideoURI(Uri.parse(serverUrl));
	    		}
			} else {
				PlayerLauncher.launchPlayer(context, playerType, playerControl, channelNo, channelName, serverUrl, userAgent, prefs.getBoolean("CodecKullan", true));
			}
			
		} else if (openType.equals("callback")) {
			
			// Every non-direct branch follows the same pattern: show an indeterminate progress
			// dialog, do network work off the UI thread, then dismiss it inside the posted
			// runnable before acting on the result.
			final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.main_linkuretiliyor), true);
			
			progress.show();
			
			worker = new Thread(new Runnable() {
				public void run() {
					// A two-step callback. The raw page at serverUrl is fetched, then its whole
					// body is sent as the "source" parameter to the endpoint in staticText, which
					// is expected to return JSON with the same keys that playLink takes.
					String source = httpFetcher.request(serverUrl, null, headers, userAgent);
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
					params.add(new BasicNameValuePair("source", source));
					String result = httpFetcher.request(staticText, params, headers, userAgent);
					
					// The network calls finish on the worker thread; dialogs, toasts and playback
					// must run on the UI thread, so the rest is posted through the list view.
					listView.post(new Runnable() {
						public void run() {
							progress.dismiss();
							// A response that is not valid JSON, or that lacks any of the ten
							// keys, makes getString throw, and the catch shows the same
							// connection-error toast as an empty or "error" response.
							if (!result.equals("") && !result.equals("error")) {
								try {
									JSONObject serverResponse = new JSONObject(result);
									// The returned OpenType may name any branch, including
									// "callback" again, so each recursive call can start another
									// fetch with its own progress dialog.
									playLink(context, listView, videoView, serverResponse.getString("KanalNo"), serverResponse.getString("KanalAdi"), serverResponse.getString("ServerUrl"), serverResponse.getString("PlayerType"), serverResponse.getString("PlayerControl"), serverResponse.getString("OpenType"), serverResponse.getString("PatternText"), serverResponse.getString("StaticText"), serverResponse.getString("LinkIndex"), serverResponse.getString("Headers"), serverResponse.getString("UserAgent"));
								} catch (Exception ex) {
									Toast.makeText(context, context.getString(R.string.main_sunucubaglantihatasi), Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(context, context.getString(R.string.main_sunucubaglantihatasi), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			
			// When the network is unavailable nothing is fetched and the progress dialog is
			// dismissed at once; no toast tells the user why.
			if (!worker.isAlive() && networkChecker.isNetworkAvailable(context)) worker.start();
			else progress.dismiss();
			
		} else if (openType.equals("jsonitem")) {
			
			final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.main_linkuretiliyor), true);
			
			progress.show();
			
			worker = new Thread(new Runnable() {
				public void run() {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// Unlike "callback", serverUrl itself returns the JSON link description,
					// requested with an empty parameter list.
					final String body = httpFetcher.request(serverUrl, params, headers, userAgent);
					
					listView.post(new Runnable() {
						public void run() {
							progress.dismiss();
							if (!body.equals("") && !body.equals("error")) {
								try {
									JSONObject serverResponse = new JSONObject(body);
									playLink(context, listView, videoView, serverResponse.getString("KanalNo"), serverResponse.getString("KanalAdi"), serverResponse.getString("ServerUrl"), serverResponse.getString("PlayerType"), serverResponse.getString("PlayerControl"), serverResponse.getString("OpenType"), serverResponse.getString("PatternText"), serverResponse.getString("StaticText"), serverResponse.getString("LinkIndex"), serverResponse.getString("Headers"), serverResponse.getString("UserAgent"));
								} catch (Exception ex) {
									Toast.makeText(context, context.getString(R.string.main_sunucubaglantihatasi), Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(context, context.getString(R.string.main_sunucubaglantihatasi), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			
			if (!worker.isAlive() && networkChecker.isNetworkAvailable(context)) worker.start();
			else progress.dismiss();
			
		} else if (openType.equals("graphm3u8")) {
			
			final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.main_linkuretiliyor), true);
			
			progress.show();
			
			worker = new Thread(new Runnable() {
				public void run() {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					String source = httpFetcher.request(serverUrl, params, headers, userAgent);
					// Collects the m3u8 links found in the fetched page as JSON array text, or
					// returns one of the failure markers.
					final String result = pageParser.extractM3u8Links(source);
					
					listView.post(new Runnable() {
						public void run() {
							progress.dismiss();
							// Only "notfound" triggers a ProblemReporter report, with status
							// "fail" and the mode name as the problem, together with a
							// link-not-found toast; "" and "error" show only the connection-error
							// toast.
							if (!result.equals("") && !result.equals("error") && !result.equals("notfound")) {
								try {
									final JSONArray links = new JSONArray(result);
									// Chooses how to present the links. With 12 links, an empty
									// linkIndex and no embedded view, the raw JSON goes to
									// LinksActivity; the same 12 links with an embedded view fall
									// to the picker dialog. From 2 to 10 links with an empty
									// linkIndex also give the picker. A single link, or any
									// non-empty linkIndex, plays directly.
									if (links.length() > 10 && linkIndex.equals("") && videoView == null) {
										//LinkList activity
										Intent linkActivity = new Intent(context, LinksActivity.class);
										// LinksActivity receives the unparsed JSON text under
										// "LinkList", together with the channel and player
										// settings it needs to play a choice.
										linkActivity.putExtra("KanalNo", channelNo);
										linkActivity.putExtra("KanalAdi", channelName);
										linkActivity.putExtra("LinkList", result);
										linkActivity.putExtra("PlayerType", playerType);
										linkActivity.putExtra("PlayerControl", playerControl);
										linkActivity.putExtra("UserAgent", userAgent);
										context.startActivity(linkActivity);
									} else if (links.length() > 1 && linkIndex.equals("")) {
										//Show select link dialog
										AlertDialog.Builder builder = new AlertDialog.Builder(context);
										builder.setTitle(channelName);
										
										List<String> items = new ArrayList<String>();
										
										// Labels run from "Link 1" to "Link n", while the click
										// index is 0-based, so clicking "Link 1" gives item 0 and
										// plays links.getString(0).
										for (int i = 1; i <= links.length(); i++) {
											items.add("Link " + i);
										}
										
										builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
								    	    public void onClick(DialogInterface dialog, int item) {
								    	    	try {
								    	    		if (videoView != null) {
								    	    			videoView.stopPlayback();
								    	    			Map<String, String> headerMap = new HashMap<String, String>();	    	    		
									    	    		headerMap.put("user-agent", userAgent);
									    	    		if (userAgent != null && !userAgent.equals("")) {
									    	    			videoView.setTag(links.getString(item));
									    	    			videoView.setVideoURI(Uri.parse(links.getString(item)), headerMap);
									    	    		} else {
									    	    			videoView.setTag(links.getString(item));
									    	    			videoView.setVideoURI(Uri.parse(links.getString(item)));
									    	    		}
								    	    		} else {
								    	    			PlayerLauncher.launchPlayer(context, playerType, playerControl, channelNo, channelName, links.getString(item), userAgent, prefs.getBoolean("CodecKullan", true));
								    	    		}
								    	    	} catch (Exception ex) {
								    	    		ex.printStackTrace();
								    	    	}
								    	    }
								    	});
										
								    	dialog = builder.create();
								    	dialog.show();
									} else {
										//Launch direct link
										int itemIndex = 0;
										// linkIndex is resolved as follows: "last" gives the final
										// index; a number at or beyond the array length falls back
										// to 0. For example, with 3 links, "5" gives 0 and "2"
										// gives 2. Non-numeric text, such as an empty linkIndex
										// with a single link, makes Integer.valueOf throw, and the
										// catch sets 0.
										try {
											if (linkIndex.equals("last")) 
												itemIndex = links.length() - 1;
											else 
												itemIndex = Integer.valueOf(linkIndex) >= links.length() ? 0 : Integer.valueOf(linkIndex);
										} catch (Exception ex) {
											itemIndex = 0;
										}
										try {
											if (videoView != null) {
												videoView.stopPlayback();
												Map<String, String> headerMap = new HashMap<String, String>();	    	    		
									    		headerMap.put("user-agent", userAgent);
									    		if (userAgent != null && !userAgent.equals("")) {
									    			videoView.setTag(links.getString(itemIndex));
									    			videoView.setVideoURI(Uri.parse(links.getString(itemIndex)), headerMap);
									    		} else {
									    			videoView.setTag(links.getString(itemIndex));
									    			videoView.setVideoURI(Uri.parse(links.getString(itemIndex)));
									    		}
											} else {
												PlayerLauncher.launchPlayer(context, playerType, playerControl, channelNo, channelName, links.getString(itemIndex), userAgent, prefs.getBoolean("CodecKullan", true));
											}
								    	} catch (Exception ex) {
								    		ex.printStackTrace();
								    	}
									}
								} catch (Exception ex) {
									// A result that is not a valid JSON array is only logged here;
									// the user sees no toast, and the dialog has already been
									// dismissed.
									ex.printStackTrace();
								}
							} else if (result.equals("notfound")) {
								//Send report to server
								ProblemReporter.sendReport(context, prefs.getLong("AygitNo", 0), prefs.getString("Hash", ""), channelNo, "fail", "graphm3u8");
								
								//Show message
								Toast.makeText(context, context.getString(R.string.main_linkbulunamadi), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, context.getString(R.string.main_sunucubaglantihatasi), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			
			if (!worker.isAlive() && networkChecker.isNetworkAvailable(context)) worker.start();
			else progress.dismiss();
			
		} else if (openType.equals("pattern")) {
			
			final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.main_linkuretiliyor), true);
			
			progress.show();
			
			worker = new Thread(new Runnable() {
				public void run() {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					String source = httpFetcher.request(serverUrl, params, headers, userAgent);
					// The regex match over the fetched page is used unchanged as the stream URL.
					final String result = pageParser.extractByRegex(source, patternText);		
					
					listView.post(new Runnable() {
						public void run() {
							progress.dismiss();
							if (!result.equals("") && !result.equals("error") && !result.equals("notfound")) {
								if (videoView != null) {
									videoView.stopPlayback();
									Map<String, String> headerMap = new HashMap<String, String>();	    	    		
						    		headerMap.put("user-agent", userAgent);
						    		if (userAgent != null && !userAgent.equals("")) {
						    			videoView.setTag(result);
						    			videoView.setVideoURI(Uri.parse(result), headerMap);
						    		} else {
						    			videoView.setTag(result);
						    			videoView.setVideoURI(Uri.parse(result));
						    		}
								} else {
									PlayerLauncher.launchPlayer(context, playerType, playerControl, channelNo, channelName, result, userAgent, prefs.getBoolean("CodecKullan", true));
								}
							} else if (result.equals("notfound")) {
								//Send report to server
								ProblemReporter.sendReport(context, prefs.getLong("AygitNo", 0), prefs.getString("Hash", ""), channelNo, "fail", "pattern");
								
								//Show message
								Toast.makeText(context, context.getString(R.string.main_linkbulunamadi), Toast.LENGTH_LONG).show();
							} else {
								// Covers "" and "error" results; "notfound" was handled just above
								// with a report.
								Toast.makeText(context, context.getString(R.string.main_sunucubaglantihatasi), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			
			if (!worker.isAlive() && networkChecker.isNetworkAvailable(context)) worker.start();
			else progress.dismiss();
			
		} else if (openType.equals("staticpattern")) {
			
			final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.main_linkuretiliyor), true);
			
			progress.show();
			
			worker = new Thread(new Runnable() {
				public void run() {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					String source = httpFetcher.request(serverUrl, params, headers, userAgent);
					// Extraction is the same as in "pattern", but the match is only the tail of
					// the URL; it is appended to the staticText prefix by plain concatenation,
					// with no separator added.
					final String result = pageParser.extractByRegex(source, patternText);
					
					listView.post(new Runnable() {
						public void run() {
							progress.dismiss();
							if (!result.equals("") && !result.equals("error") && !result.equals("notfound")) {
								if (videoView != null) {
									videoView.stopPlayback();
									Map<String, String> headerMap = new HashMap<String, String>();	    	    		
						    		headerMap.put("user-agent", userAgent);
						    		if (userAgent != null && !userAgent.equals("")) {
						    			// The concatenated staticText + result, not the bare
						    			// match, is both the tag and the URI.
						    			videoView.setTag(staticText + result);
						    			videoView.setVideoURI(Uri.parse(staticText + result), headerMap);
						    		} else {
						    			videoView.setTag(staticText + result);
						    			videoView.setVideoURI(Uri.parse(staticText + result));
						    		}
								} else {
									PlayerLauncher.launchPlayer(context, playerType, playerControl, channelNo, channelName, staticText + result, userAgent, prefs.getBoolean("CodecKullan", true));
								}
							} else if (result.equals("notfound")) {
								//Send report to server
								ProblemReporter.sendReport(context, prefs.getLong("AygitNo", 0), prefs.getString("Hash", ""), channelNo, "fail", "staticpattern");
								
								//Show message
								Toast.makeText(context, context.getString(R.string.main_linkbulunamadi), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, context.getString(R.string.main_sunucubaglantihatasi), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			
			if (!worker.isAlive() && networkChecker.isNetworkAvailable(context)) worker.start();
			else progress.dismiss();
			
		} else if (openType.equals("movshare")) {
			
			final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.main_linkuretiliyor), true);
			
			progress.show();
			
			worker = new Thread(new Runnable() {
				public void run() {
					// The video id comes from serverUrl itself: everything after "v=" up to the
					// end of the string. No page is fetched until an id is found.
					String videoId = pageParser.extractByRegex(serverUrl, "v=(.*?)$");
					if (!videoId.equals("") && !videoId.equals("error") && !videoId.equals("notfound")) {
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						// The media server base is a string resource; the id is appended directly
						// to form the page URL.
						String page = httpFetcher.request(context.getString(R.string.mediaserver_movshare) + videoId, params, headers, userAgent);
						// extractSourceUrl pulls a single playable URL out of the fetched page, so
						// this mode never shows a picker.
						final String source = pageParser.extractSourceUrl(page);
						
						listView.post(new Runnable() {
							public void run() {
								progress.dismiss();
								// If the id was found but the page gave no source, "notfound"
								// reports the problem; other failures show the connection-error
								// toast.
								if (!source.equals("") && !source.equals("error") && !source.equals("notfound")) {
									if (videoView != null) {
										videoView.stopPlayback();
										Map<String, String> headerMap = new HashMap<String, String>();	    	    		
							    		headerMap.put("user-agent", userAgent);
							    		if (userAgent != null && !userAgent.equals("")) {
							    			videoView.setTag(source);
							    			videoView.setVideoURI(Uri.parse(source), headerMap);
							    		} else {
							    			videoView.setTag(source);
							    			videoView.setVideoURI(Uri.parse(source));
							    		}
									} else {
										PlayerLauncher.launchPlayer(context, playerType, playerControl, channelNo, channelName, source, userAgent, prefs.getBoolean("CodecKullan", true));
									}
								} else if (source.equals("notfound")) {
									//Send report to server
		    						ProblemReporter.sendReport(context, prefs.getLong("AygitNo", 0), prefs.getString("Hash", ""), channelNo, "fail", "movshare");
		    						
		    						//Show message
									Toast.makeText(context, context.getString(R.string.main_linkbulunamadi), Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(context, context.getString(R.string.main_sunucubaglantihatasi), Toast.LENGTH_LONG).show();
								}
							}
						});
					} else {
						//Show message on the UI thread
						progress.dismiss();
						// When no id can be extracted, the user sees only a link-not-found toast;
						// no request is made and no report is sent.
						listView.post(new Runnable() {
							public void run() {
								Toast.makeText(context, context.getString(R.string.main_linkbulunamadi), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			
			if (!worker.isAlive() && networkChecker.isNetworkAvailable(context)) worker.start();
			else progress.dismiss();
			
		} else if (openType.equals("rusya")) {
			
			final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.main_linkuretiliyor), true);
			
			progress.show();
			
			worker = new Thread(new Runnable() {
				public void run() {
					// As in "movshare", the id is taken from serverUrl, here as everything after
					// "videoembed/".
					String videoId = pageParser.extractByRegex(serverUrl, "videoembed/(.*?)$");
					if (!videoId.equals("") && !videoId.equals("error") && !videoId.equals("notfound")) {
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						String page = httpFetcher.request(context.getString(R.string.mediaserver_rusya) + videoId, params, headers, userAgent);
						// parseVideoList is expected to give a JSON array whose elements each
						// carry "quality" and "url".
						final String sources = pageParser.parseVideoList(page);
						
						listView.post(new Runnable() {
							public void run() {
								progress.dismiss();
								if (!sources.equals("") && !sources.equals("error") && !sources.equals("notfound")) {
									try {
										final JSONArray sourceList = new JSONArray(sources);
							    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
							    		builder.setTitle(channelName);
							    		
							    		List<String> items = new ArrayList<String>();
							    		final List<String> urls = new ArrayList<String>();
							    		
							    		// Each element is read as text and parsed again as an
							    		// object. The labels and URLs are added at the same
							    		// positions, so the dialog index picks the URL of the
							    		// chosen label.
							    		for(int i=0; i<sourceList.length(); i++){
							    			JSONObject object = new JSONObject(sourceList.getString(i));
							    			items.add(object.getString("quality"));
							    			urls.add(object.getString("url"));
							    		}
							    		
							    		// A quality picker is shown even when there is only one
							    		// source; playback starts only after the user picks an
							    		// entry.
							    		builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
							    			public void onClick(DialogInterface dialog, int which) {
							    				if (videoView != null) {
							    					videoView.stopPlayback();
							    					Map<String, String> headerMap = new HashMap<String, String>();	    	    		
										    		headerMap.put("user-agent", userAgent);
										    		if (userAgent != null && !userAgent.equals("")) {
										    			videoView.setTag(urls.get(which).toString());
										    			videoView.setVideoURI(Uri.parse(urls.get(which).toString()), headerMap);
										    		} else {
										    			videoView.setTag(urls.get(which).toString());
										    			videoView.setVideoURI(Uri.parse(urls.get(which).toString()));
										    		}
												} else {
													PlayerLauncher.launchPlayer(context, playerType, playerControl, channelNo, channelName, urls.get(which).toString(), userAgent, prefs.getBoolean("CodecKullan", true));
												}
							    			}
							    		});
							    		
							    		// A malformed element makes the loop throw before this
							    		// point, so no dialog appears and the error is only
							    		// logged.
							    		dialog = builder.create();
										dialog.show();
									} catch(Exception ex) {
										ex.printStackTrace();
									}						
								} else if (sources.equals("notfound")) {
									//Send report to server
		    						ProblemReporter.sendReport(context, prefs.getLong("AygitNo", 0), prefs.getString("Hash", ""), channelNo, "fail", "rusya");
		    						
		    						//Show message
									Toast.makeText(context, context.getString(R.string.main_linkbulunamadi), Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(context, context.getString(R.string.main_sunucubaglantihatasi), Toast.LENGTH_LONG).show();
								}
							}
						});
					} else {
						//Show message on the UI thread
						progress.dismiss();
						listView.post(new Runnable() {
							public void run() {
								Toast.makeText(context, context.getString(R.string.main_linkbulunamadi), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			
			if (!worker.isAlive() && networkChecker.isNetworkAvailable(context)) worker.start();
			else progress.dismiss();
			
		} else if (openType.equals("youtube")) {
			
			final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.main_linkuretiliyor), true);
			
			progress.show();
			
			worker = new Thread(new Runnable() {
				public void run() {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					String source = httpFetcher.request(serverUrl, params, headers, userAgent);
					// The page at serverUrl is fetched and reduced to a JSON array of quality and
					// URL entries, in the same shape the "rusya" branch uses.
					final String streams = pageParser.extractYoutubeStreams(source);
					
					listView.post(new Runnable() {
						public void run() {
							progress.dismiss();
							if (!streams.equals("") && !streams.equals("error") && !streams.equals("notfound")) {
								try { 
									// The same parallel label and URL lists as in "rusya" keep the
									// chosen index aligned with its stream URL.
									final JSONArray sourceList = new JSONArray(streams);
							    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
							    		builder.setTitle(channelName);
							    		
							    		List<String> items = new ArrayList<String>();
							    		final List<String> urls = new ArrayList<String>();
							    		
							    		for(int i=0; i<sourceList.length(); i++){
											JSONObject object = new JSONObject(sourceList.getString(i));
											items.add(object.getString("quality"));
											urls.add(object.getString("url"));
										}
							    		
							    		builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												if (videoView != null) {
			    									videoView.stopPlayback();
			    									Map<String, String> headerMap = new HashMap<String, String>();	    	    		
											    	headerMap.put("user-agent", userAgent);
											    	if (userAgent != null && !userAgent.equals("")) {
													videoView.setTag(urls.get(which).toString());
											    	videoView.setVideoURI(Uri.parse(urls.get(which).toString()), headerMap);
												    } else {
												    videoView.setTag(urls.get(which).toString());
											    	videoView.setVideoURI(Uri.parse(urls.get(which).toString()));
												    }
												 } else {
													PlayerLauncher.launchPlayer(context, playerType, playerControl, channelNo, channelName, urls.get(which).toString(), userAgent, prefs.getBoolean("CodecKullan", true));
												 }
										}
									});
									// As with "rusya", the picker always appears, even for a
									// single stream, and any parse error skips it with only a log
									// entry.
									dialog = builder.create();
									dialog.show();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} else if (streams.equals("notfound")) {
								//Send report to server
								ProblemReporter.sendReport(context, prefs.getLong("AygitNo", 0), prefs.getString("Hash", ""), channelNo, "fail", "youtube");
								
								//Show message
								Toast.makeText(context, context.getString(R.string.main_linkbulunamadi), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, context.getString(R.string.main_sunucubaglantihatasi), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			
			// This is the last mode that fetches. The same network gate applies, and without a
			// connection the dialog is dismissed and nothing else happens.
			if (!worker.isAlive() && networkChecker.isNetworkAvailable(context)) worker.start();
			else progress.dismiss();		
			
		} else {
			
			//Uyumsuz içerik
			Toast.makeText(context, context.getString(R.string.main_uyumsuzicerik), Toast.LENGTH_SHORT).show();
			
		}
	}
}
