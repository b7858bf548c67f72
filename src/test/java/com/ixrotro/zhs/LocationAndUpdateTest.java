/*
 * Tests the location reply, the version check and the hot update by changing the served version
 * and files directory on StandInServers and the UseCustomHotUpdate flag on myandriod, all of which
 * restore puts back after each test.
 */
package com.ixrotro.zhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixrotro.common.ConfigUtil;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServers;

/** Jobs 9, 12 and 14: the location, the version check and the hot update. */
@RunWith(RobolectricTestRunner.class)
public class LocationAndUpdateTest extends AppTestSupport {
	/**
	 * The served directory as it was at class load, saved so tests that swap it can put it back.
	 */
	private static final File FILES = StandInServers.files;

	@After
	public void restore() {
		StandInServers.newestVersion = 1;
		StandInServers.files = FILES;
		ReflectionHelpers.setStaticField(myandriod.class, "UseCustomHotUpdate", false);
	}

	/**
	 * EgretGameEngine.current is reset to null before each test, so it turns non-null only when
	 * this launch starts an engine.
	 */
	private static final Callable<Boolean> ENGINE_STARTED = new Callable<Boolean>() {
		public Boolean call() {
			return EgretGameEngine.current != null;
		}
	};

	@Test
	public void aFixReachesTheGameWithItsAddress() throws Exception {
		// The fix is set before launch, so the first location message is sent at startup; the
		// second comes from the explicit request below.
		fix(31.5, 121.25, "上海市黄浦区");
		launch();
		String sent = sentAs("sendToJSJingWeidu").get(0);
		// Checked field by field, so the order inside the message does not matter.
		for (String field : new String[] {"code=getJingWeiduReceive", "state=0", "jingdu=121.25", "weidu=31.5", "address=上海市黄浦区"}) {
			assertTrue(sent, sent.contains(field));
		}
		game("sendToNativeJingWeiDu", "{code=getJingWeidu}");
		assertEquals(2, sentAs("sendToJSJingWeidu").size());
	}

	@Test
	public void noFixSendsNothing() throws Exception {
		launch();
		// With no known fix, the request sends no location message at all.
		game("sendToNativeJingWeiDu", "{code=getJingWeidu}");
		assertTrue(sentAs("sendToJSJingWeidu").isEmpty());
	}

	@Test
	public void onlyANewerVersionOffersTheUpdate() throws Exception {
		// A newest version of 2 makes the check offer an update; the dialog comes from background
		// work, hence waitFor.
		StandInServers.newestVersion = 2;
		launch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
		assertEquals("新版本 2", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(ConfigUtil.SERVER + "files/app.apk", started.getDataString());

		ShadowAlertDialog.reset();
		StandInServers.newestVersion = 1;
		// With the newest version back at 1, several settles still show no dialog.
		launch();
		for (int i = 0; i < 5; i++) {
			settle();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void hotUpdateFetchesTheGameThenStartsItUnderTheOverlay() throws Exception {
		File served = Files.createTempDirectory("served").toFile();
		// local.zip holds one 64 KiB entry, and the test expects it under files/egret/local.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "local.zip")));
		zip.putNextEntry(new ZipEntry("js/main.js"));
		zip.write(new byte[64 * 1024]);
		zip.close();
		StandInServers.files = served;
		ReflectionHelpers.setStaticField(myandriod.class, "UseCustomHotUpdate", true);

		launch();
		waitFor(ENGINE_STARTED);
		ProgressBar bar = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "hotUpdate"), "progressBar");
		// A full bar shows that every byte, including the zip's trailing directory, went through
		// the counting stream.
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals(64 * 1024, new File(activity.getFilesDir(), "egret/local/js/main.js").length());
		assertEquals(ConfigUtil.hotUpdateUrl, EgretGameEngine.current.options.get("egret.runtime.updateUrl"));
		Button overlay = ReflectionHelpers.getField(activity, "btn");
		// The btn overlay sits in frameLayout until the game calls removeView.
		assertSame(ReflectionHelpers.getField(activity, "frameLayout"), overlay.getParent());
		game("removeView", "");
		assertNull(overlay.getParent());
	}

	@Test
	public void aFailedHotUpdateToastsAndStartsTheStoredGame() throws Exception {
		// An empty served directory makes the download fail, yet the engine still starts after a
		// toast beginning 更新失败.
		StandInServers.files = Files.createTempDirectory("empty").toFile();
		ReflectionHelpers.setStaticField(myandriod.class, "UseCustomHotUpdate", true);
		launch();
		waitFor(ENGINE_STARTED);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("更新失败"));
	}
}
