package com.ixrotro.zhs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.ixrotro.common.LocationUtils;
import com.ixrotro.common.MediaPlayerServices;
import com.ixrotro.common.MyPreferenceManager;
import com.ixrotro.common.WXUtil;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.StandInServers;

/** Starts the app as Android does, with the stand-in servers running, and plays the game's side. */
public abstract class AppTestSupport {
	protected ActivityController<myandriod> controller;
	protected myandriod activity;

	@Before
	public void startServers() throws Exception {
		StandInServers.start();
		EgretGameEngine.sent.clear();
		EgretGameEngine.current = null;
		// a device with its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's singletons outlive a test's application
		ReflectionHelpers.setStaticField(MyPreferenceManager.class, "instance", null);
		ReflectionHelpers.setStaticField(WXUtil.class, "instance", null);
	}

	protected myandriod launch(Intent intent) {
		controller = Robolectric.buildActivity(myandriod.class, intent).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	protected myandriod launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	/** Delivers the services started so far to the player service, as Android would. */
	protected static void runService() {
		MediaPlayerServices service = Robolectric.buildService(MediaPlayerServices.class).create().get();
		for (Intent it; (it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			service.onStartCommand(it, 0, 1);
		}
		settle();
	}

	/** The device has this fix, and Geocoder this address for it. */
	protected static void fix(double latitude, double longitude, String addressLine) {
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, addressLine);
		Object client = ReflectionHelpers.getField(LocationUtils.getInstance(), "mLocationClient");
		shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Collections.singletonList(address));
	}

	/** The game's script calls a runtime interface. */
	protected void game(String name, String message) throws Exception {
		EgretGameEngine.current.callRuntimeInterface(name, message);
		settle();
	}

	/** Lets the main looper and background work run for a moment. */
	protected static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The messages sent to the game under this name. */
	protected static List<String> sentAs(String name) {
		List<String> found = new ArrayList<String>();
		synchronized (EgretGameEngine.sent) {
			for (String s : EgretGameEngine.sent) {
				if (s.startsWith(name + " ")) {
					found.add(s.substring(name.length() + 1));
				}
			}
		}
		return found;
	}
}
