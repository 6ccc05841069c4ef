package com.taltevex.sanaltv.helper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Finds stream links in fetched pages. Every method answers "error" for a null or "error" input,
 * "" for an empty one and "notfound" when the page holds nothing that matches.
 */
public class StreamParser {

	private static String checkInput(String page) {
		if (page == null || page.equals("error")) {
			return "error";
		}
		return page.equals("") ? "" : null;
	}

	/** The distinct http(s) links whose path ends in .m3u8, in page order, as a JSON array. */
	public String extractM3u8Links(String page) {
		String marker = checkInput(page);
		if (marker != null) {
			return marker;
		}
		List<String> links = new ArrayList<String>();
		Matcher matcher = Pattern.compile("https?://[^\\s\"'<>\\\\]+").matcher(page);
		while (matcher.find()) {
			String link = matcher.group();
			if (link.split("[?#]")[0].endsWith(".m3u8") && !links.contains(link)) {
				links.add(link);
			}
		}
		return links.isEmpty() ? "notfound" : new JSONArray(links).toString();
	}

	/** The first match's group 1 when the pattern has a group, else the whole match. */
	public String extractByRegex(String text, String pattern) {
		String marker = checkInput(text);
		if (marker != null) {
			return marker;
		}
		Matcher matcher = Pattern.compile(pattern).matcher(text);
		if (!matcher.find()) {
			return "notfound";
		}
		return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
	}

	/** The src of the first video or source element. */
	public String extractSourceUrl(String page) {
		return extractByRegex(page, "(?i)<(?:video|source)\\b[^>]*\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']");
	}

	/** The page's video variants, objects with "name" and "url", as [{"quality", "url"}]. */
	public String parseVideoList(String page) {
		String marker = checkInput(page);
		if (marker != null) {
			return marker;
		}
		JSONArray sources = new JSONArray();
		Matcher matcher = Pattern.compile("\\{[^{}]*\\}").matcher(page);
		while (matcher.find()) {
			try {
				JSONObject variant = new JSONObject(matcher.group());
				if (variant.has("name") && variant.has("url")) {
					sources.put(new JSONObject().put("quality", variant.getString("name")).put("url", variant.getString("url")));
				}
			} catch (Exception e) {
				// Not a JSON object: not a variant
			}
		}
		return sources.length() == 0 ? "notfound" : sources.toString();
	}

	/** The entries of the page's "url_encoded_fmt_stream_map" as [{"quality", "url"}]. */
	public String extractYoutubeStreams(String page) {
		String marker = checkInput(page);
		if (marker != null) {
			return marker;
		}
		Matcher matcher = Pattern.compile("\"url_encoded_fmt_stream_map\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")").matcher(page);
		if (!matcher.find()) {
			return "notfound";
		}
		JSONArray streams = new JSONArray();
		try {
			String map = (String) new JSONTokener(matcher.group(1)).nextValue();
			for (String entry : map.split(",")) {
				JSONObject stream = new JSONObject();
				for (String pair : entry.split("&")) {
					String[] keyValue = pair.split("=", 2);
					if (keyValue.length == 2 && (keyValue[0].equals("quality") || keyValue[0].equals("url"))) {
						stream.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
					}
				}
				if (stream.has("quality") && stream.has("url")) {
					streams.put(stream);
				}
			}
		} catch (Exception e) {
			return "error";
		}
		return streams.length() == 0 ? "notfound" : streams.toString();
	}
}
