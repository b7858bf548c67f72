/*
 * Drives the app from a script file: after launching and reporting, each non-blank line not
 * starting with # is echoed, carried out, followed by one simulated second in which queued
 * player-service starts are delivered and the main looper runs, then reported. The report prints
 * only what appeared since the previous one, using the two counters as start positions in
 * Robolectric's shown lists.
 */
package com.ixrotro.zhs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixrotro.zhs.wxapi.WXEntryActivity;
import com.ixrotro.zhs.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * The start: runs the app under Robolectric, as Android would start it, and carries out the lines
 * of the file named by -Dscript (see the README). Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun extends AppTestSupport {
	private int toasts;
	private int dialogs;

	@Test
	public void run() throws Exception {
		// the device plays every recording as three seconds of sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		launch();
		report();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] words = line.trim().split(" ", 2);
			String rest = words.length > 1 ? words[1] : "";
			carryOut(words[0], rest);
			// a second of the device's time goes by, in steps
			for (int i = 0; i < 10; i++) {
				runService();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			report();
		}
	}

	private void carryOut(String command, String rest) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// At most three parts, so a third argument keeps its spaces, e.g. "31.5 121.25 上海市 黄浦区"
		// gives the address "上海市 黄浦区".
		String[] args = rest.split(" ", 3);
		switch (command) {
		case "link":
			controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
			break;
		case "clipboard":
			((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
					.setPrimaryClip(ClipData.newPlainText("text", rest));
			break;
		case "location":
			// Without a third argument the address line is null.
			fix(Double.parseDouble(args[0]), Double.parseDouble(args[1]), args.length > 2 ? args[2] : null);
			break;
		case "wechat":
			int type = Integer.parseInt(args[0]);
			Intent reply = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, type)
					.putExtra(WXAPIFactory.EXTRA_ERR_CODE, Integer.parseInt(args[1]))
					.putExtra(WXAPIFactory.EXTRA_AUTH_CODE, args.length > 2 ? args[2] : null);
			// Type 5 opens the pay entry activity, any other type the plain entry one; e.g.
			// "wechat 5 0" delivers error code 0 with no auth code.
			Class<? extends Activity> entry = type == 5 ? WXPayEntryActivity.class : WXEntryActivity.class;
			Robolectric.buildActivity(entry, reply).setup();
			break;
		case "back":
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case "press":
			// The latest dialog must be an AlertDialog; the button whose text equals rest is
			// clicked, and a name matching neither does nothing.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				if (rest.equals(dialog.getButton(which).getText().toString())) {
					dialog.getButton(which).performClick();
				}
			}
			break;
		default:
			// Any other word becomes a runtime-interface call of that name, with rest as the
			// message.
			game(command, rest);
		}
	}

	/** Prints the toasts, dialogs and started activities that came since the last report. */
	private void report() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (Toast toast : shown.subList(toasts, shown.size())) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		toasts = shown.size();
		// Only AlertDialogs print, but the counter still advances past every shown dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
			if (dialog instanceof AlertDialog) {
				System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
						+ shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		dialogs = ShadowDialog.getShownDialogs().size();
		// getNextStartedActivity consumes the queue, so each started activity prints once.
		for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); started != null;
				started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
			System.out.println("started: " + started.getAction() + " " + started.getDataString());
		}
	}
}
