/*
 * Robolectric tests that launch the app, call its runtime interfaces as the game would, and check
 * the results through the engine's recorded sent messages, the preferences named main, the
 * clipboard, toasts, dialogs and started activities.
 */
package com.ixrotro.zhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.ixrotro.common.MyPreferenceManager;
import com.ixrotro.common.MyProgressDialog;
import com.ixrotro.common.StorageUtil;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 2 to 5, 13 and 15: the deep link, the clipboard jobs, links, the back key and the helpers. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest extends AppTestSupport {

	private static Intent link(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * Reads the stored link parameters straight from the preferences file, or null if nothing was
	 * stored.
	 */
	private String oneKeyPara() {
		return activity.getSharedPreferences("main", Context.MODE_PRIVATE).getString("oneKeyPara", null);
	}

	private ClipboardManager clipboard() {
		return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Test
	public void deepLinkStoresItsParametersAtLaunchAndLater() {
		// The query a=1&b=2 is stored as "b:2;a:1;", each pair as key:value; in the order this
		// assert expects.
		launch(link("ixrotro://zhs/main?a=1&b=2"));
		assertEquals("b:2;a:1;", oneKeyPara());
		controller.newIntent(link("ixrotro://zhs/main?c=3"));
		assertEquals("c:3;", oneKeyPara());
		// Another host, another path or an http scheme must each leave the stored value as it was.
		controller.newIntent(link("ixrotro://other/main?d=4"));
		controller.newIntent(link("ixrotro://zhs/elsewhere?d=4"));
		controller.newIntent(link("http://zhs/main?d=4"));
		assertEquals("c:3;", oneKeyPara());
	}

	@Test
	public void oneKeyJoinRoomSendsTheStoredLinkThenTheClipboard() throws Exception {
		launch(link("ixrotro://zhs/main?a=1&b=2"));
		clipboard().setPrimaryClip(ClipData.newPlainText("text", "room 42"));
		// The stored link parameters are sent first and then cleared to an empty string.
		game("getOnekeyJoinRoom", "{code=onekeyJoinRoom}");
		assertEquals(Collections.singletonList("{code=htmlOnekeyJoinRoomReceive, oneKeyPara=b:2;a:1;}"),
				sentAs("sendToJSgetOnekeyJoinRoom"));
		assertEquals("", oneKeyPara());

		// With nothing stored, the clipboard text is sent instead and the clipboard is emptied.
		game("getOnekeyJoinRoom", "{code=onekeyJoinRoom}");
		assertEquals("{code=copyOnekeyJoinRoomReceive, text=room 42}", sentAs("sendToJSgetOnekeyJoinRoom").get(1));
		assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

		// With both empty, and for any other code, nothing new is sent, so the count stays at two.
		game("getOnekeyJoinRoom", "{code=onekeyJoinRoom}");
		game("getOnekeyJoinRoom", "{code=other}");
		assertEquals(2, sentAs("sendToJSgetOnekeyJoinRoom").size());
	}

	@Test
	public void copyPasteLinksAndEcho() throws Exception {
		launch();
		// An empty clipboard makes paste send nothing, which lets the later single entry prove the
		// copy.
		game("pasteText", "");
		assertTrue(sentAs("sendToJSCopyTextReceive").isEmpty());
		game("copyText", "invite 7");
		assertEquals("复制信息成功！", ShadowToast.getTextOfLatestToast());
		game("pasteText", "");
		assertEquals(Arrays.asList("{code=copyTextReceive, text=invite 7}"), sentAs("sendToJSCopyTextReceive"));

		game("loadUrl", "http://example.com/news");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://example.com/news", started.getDataString());

		// Any message to RuntimeInterface gets the same fixed reply on EgretInterface.
		game("RuntimeInterface", "hello");
		assertEquals(Arrays.asList("A message from runtime"), sentAs("EgretInterface"));
	}

	@Test
	public void backKeyAsksBeforeLeavingAndPauseReachesTheEngine() {
		launch();
		// onKeyDown returns true, so the back key is consumed and the exit question is shown
		// instead.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
		assertEquals("是否退出系统？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(activity.isFinishing());

		// Pausing and resuming the activity must stop and restart the engine.
		controller.pause();
		assertFalse(EgretGameEngine.current.running);
		controller.resume();
		assertTrue(EgretGameEngine.current.running);
	}

	@Test
	public void helpers() {
		Context context = RuntimeEnvironment.getApplication();
		MyPreferenceManager preferences = MyPreferenceManager.getInstance();
		// Before init the manager returns null; after init a missing key reads as an empty string.
		assertNull(preferences.getString("k"));
		preferences.init(context, "main");
		assertEquals("", preferences.getString("k"));
		preferences.setString("k", "v");
		// init returns the manager, and a second init with an empty name still reads the value
		// just stored.
		assertEquals("v", preferences.init(context, "").getString("k"));

		launch();
		final boolean[] cancelled = {false};
		MyProgressDialog.getInstance().setListener(new MyProgressDialog.OnProgressListener() {
			@Override
			public void onCancel() {
				cancelled[0] = true;
			}
		});
		MyProgressDialog.getInstance().createDialog(activity);
		ProgressDialog dialog = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.progress_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.progress_message), shadowOf(dialog).getMessage().toString());
		// The dialog's positive button is what reports a cancel to the listener.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(cancelled[0]);

		// getSDPath ends with a slash while storage is mounted and is null once it is not.
		assertTrue(StorageUtil.getSDPath().endsWith("/"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(StorageUtil.getSDPath());
	}
}
