package com.taltevex.sanaltv.adapter;

/**
 * One channel of the media server's list. The constructor takes the list's keys in the order
 * the callers pass them: A channel number, B name, C category number, D server URL, E player
 * control, F open type, G pattern text, H player type, I static text, J link index, K headers,
 * L logo URL, M description, R user agent, then N and O, which nothing reads, and the favourite
 * flag ("1" or "0").
 */
public class ChannelInfo {
	String channelNo, name, categoryNo, serverUrl, playerControl, openType, patternText, playerType;
	String staticText, linkIndex, headers, logo, description, userAgent, favorite;

	public ChannelInfo(String a, String b, String c, String d, String e, String f, String g, String h, String i, String j, String k, String l, String m, String r, String n, String o, String favorite) {
		channelNo = a;
		name = b;
		categoryNo = c;
		serverUrl = d;
		playerControl = e;
		openType = f;
		patternText = g;
		playerType = h;
		staticText = i;
		linkIndex = j;
		headers = k;
		logo = l;
		description = m;
		userAgent = r;
		this.favorite = favorite;
	}

	public String getChannelNo() { return channelNo; }
	public String getName() { return name; }
	public String getCategoryNo() { return categoryNo; }
	public String getServerUrl() { return serverUrl; }
	public String getPlayerControl() { return playerControl; }
	public String getOpenType() { return openType; }
	public String getPatternText() { return patternText; }
	public String getPlayerType() { return playerType; }
	public String getStaticText() { return staticText; }
	public String getLinkIndex() { return linkIndex; }
	public String getHeaders() { return headers; }
	public String getLogo() { return logo; }
	public String getDescription() { return description; }
	public String getUserAgent() { return userAgent; }
	public String getFavorite() { return favorite; }
}
