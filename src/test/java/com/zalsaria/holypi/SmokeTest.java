package com.zalsaria.holypi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.zalsaria.AppHarness;
import com.zalsaria.dao.UserDAO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.RacketStandIn;
import stubs.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void mainStarts() throws Exception {
		AppHarness.hostActivityGroups();
		SyncServer server = SyncServer.start(9300);
		AppHarness.wifiOn();
		RacketStandIn racket = new RacketStandIn("00:11:22:33:44:55", 1);
		racket.pair();
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		assertTrue(AppHarness.await(() -> shadowOf(m).getNextStartedActivityForResult() != null || false));
		System.out.println("USER " + new UserDAO(m).find("li@163.com"));
		Intent data = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, racket.address);
		shadowOf(m).receiveResult(new Intent(m, DeviceListActivity.class), Activity.RESULT_OK, data);
		assertTrue(AppHarness.await(() -> racket.received().size() > 0));
		System.out.println("RECEIVED " + racket.received().size());
		System.out.println("SERVICE " + shadowOf(m).getNextStartedService());
		c.pause().stop().destroy();
		racket.powerOff();
		server.stop();
	}
}
