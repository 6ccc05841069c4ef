package com.taltevex.sanaltv.activity;

import static org.junit.Assert.assertEquals;

import com.taltevex.sanaltv.TestServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void listsTheChannelsFetchedFromTheServer() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.channelList.getAdapter().getCount() == 12;
			}
		});
		assertEquals("Ulusal Bir", activity.channelAdapter.getChannel(0).getName());
		assertEquals(5, activity.categoryList.getAdapter().getCount());
	}
}
