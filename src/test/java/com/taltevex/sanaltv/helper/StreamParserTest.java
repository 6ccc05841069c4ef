/*
 * Unit tests of StreamParser's string extractors. They cover the "error", "" and "notfound"
 * markers returned for null, error, empty or unmatched input, the JSON array of .m3u8 links, and
 * regex group selection.
 */
package com.taltevex.sanaltv.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamParserTest {
	StreamParser parser = new StreamParser();

	@Test
	public void everyMethodAnswersErrorEmptyAndNotFoundMarkers() {
		assertEquals("error", parser.extractM3u8Links(null));
		assertEquals("error", parser.parseVideoList("error"));
		assertEquals("", parser.extractSourceUrl(""));
		assertEquals("notfound", parser.extractYoutubeStreams("<html></html>"));
		assertEquals("notfound", parser.extractByRegex("abc", "x(\\d)"));
	}

	@Test
	public void m3u8LinksAreDistinctInPageOrderWithTheirQuery() {
		// b.m3u8?t=1 appears twice and .mp4 and .m3u8.txt do not count. The result keeps
		// first-seen order, keeps the query string, drops the repeat and escapes slashes as \/ the
		// way JSON does.
		String page = "a http://h/b.m3u8?t=1 \"https://h/a.m3u8\" http://h/b.m3u8?t=1 http://h/c.mp4 http://h/d.m3u8.txt";
		assertEquals("[\"http:\\/\\/h\\/b.m3u8?t=1\",\"https:\\/\\/h\\/a.m3u8\"]", parser.extractM3u8Links(page));
	}

	@Test
	public void aRegexGivesItsFirstGroupOrTheWholeMatch() {
		// With a capturing group the first group is returned; without one the whole match is. Only
		// the first occurrence counts, so 42 wins over 7.
		assertEquals("42", parser.extractByRegex("id=42;id=7", "id=(\\d+)"));
		assertEquals("id=42", parser.extractByRegex("id=42;id=7", "id=\\d+"));
	}
}
