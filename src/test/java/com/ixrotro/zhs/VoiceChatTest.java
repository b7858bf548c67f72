/*
 * Drives voice chat through the game's native calls and MediaPlayerServices, on Robolectric's
 * media player shadow. A recording ends in record/<open_id>.mp3 on external storage, is played and
 * is uploaded to StandInServers.uploads, and each step reaches the game as a sendToJSChat message
 * with state 0 or 1. A source plays only once media() has registered it. Playback time moves only
 * as the main looper is idled, which is how the tests put players inside their one-second tracks
 * or at the end of them.
 */
package com.ixrotro.zhs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.ixrotro.common.ConfigUtil;
import com.ixrotro.common.MediaPlayerServices;
import com.ixrotro.common.RecorderAndPlayUtil;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest extends AppTestSupport {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Lets the stand-in player play this source: one second long, prepared at once. */
	private static void media(String url) {
		// MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay; the shadow refuses
		// a source that has no info, which the source c in playerPoolRules relies on.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(1000, 0));
	}

	@Test
	public void recordingIsSavedAsMp3PlayedAndUploaded() throws Exception {
		launch();
		File mp3 = new File(Environment.getExternalStorageDirectory(), "record/u1.mp3");
		// The player needs the recording's path registered before it is handed the file at the
		// stop below.
		media(mp3.getPath());
		game("chatRecord", "{code=startRecord,open_id=u1}");
		game("chatRecord", "{code=stopRecord,open_id=u1}");
		byte[] bytes = Files.readAllBytes(mp3.toPath());
		assertTrue(bytes.length > 0);
		// MP3 frames open with 11 set sync bits, all of byte 0 and the top three of byte 1, so a
		// file that starts with anything else fails here.
		assertTrue("frame sync at byte 0", bytes[0] == (byte) 0xFF && (bytes[1] & 0xE0) == 0xE0);
		// When runService returns, the start message has already been sent, but the upload result
		// comes later and must be waited for.
		runService();
		assertTrue(sentAs("sendToJSChat").contains("{code=chat_start_receive, state=0}"));
		waitFor(() -> sentAs("sendToJSChat").contains("{code=chat_receive, state=0}"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(StandInServers.uploads, "u1.mp3").toPath()));
	}

	@Test
	public void closingTheScreenWhileRecordingCancelsTheRecordTimer() throws Exception {
		launch();
		game("chatRecord", "{code=startRecord,open_id=u2}");
		waitFor(() -> ReflectionHelpers.getField(activity, "mRecordTimer") != null);
		Timer timer = ReflectionHelpers.getField(activity, "mRecordTimer");
		controller.pause().stop().destroy();
		ReflectionHelpers.<RecorderAndPlayUtil>getField(activity, "util").stopRecording();
		// java.util.Timer throws IllegalStateException when a task is scheduled on a cancelled
		// timer, so reaching fail() means destroying the activity left the timer running.
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1000);
			fail("the record timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void aRefusedOrFailedUploadSendsState1() throws Exception {
		launch();
		new File(Environment.getExternalStorageDirectory(), "record/empty.mp3").createNewFile();
		game("chatRecord", "{code=stopRecord,open_id=empty}");
		waitFor(() -> sentAs("sendToJSChat").contains("{code=chat_receive, state=1}"));
		assertFalse(new File(StandInServers.uploads, "empty.mp3").exists());
		// Clearing the messages keeps the second wait from passing on the first file's state=1.
		EgretGameEngine.sent.clear();
		game("chatRecord", "{code=stopRecord,open_id=missing}");
		waitFor(() -> sentAs("sendToJSChat").contains("{code=chat_receive, state=1}"));
	}

	@Test
	public void openIdOutsideTheRecordFolderIsRefused() throws Exception {
		launch();
		game("chatRecord", "{code=startRecord,open_id=../x}");
		game("chatRecord", "{code=stopRecord,open_id=../x}");
		// An open_id of ../x would name x.mp3 one folder above record; nothing may be written
		// there, no service started and nothing sent to the game.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "x.mp3").exists());
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(EgretGameEngine.sent.isEmpty());
	}

	@Test
	public void remoteVoiceReportsStartThenEnd() throws Exception {
		launch();
		String url = ConfigUtil.SERVER + "files/v1.mp3";
		media(url);
		game("sendToNativeStartPlay", "{code=play,url=" + url + "}");
		runService();
		assertEquals(asList("{code=chat_start_remote_receive, state=0}"), sentAs("sendToJSChat"));
		// Idling one second plays the 1000 ms track to its end, and settle lets the completion
		// reach the game as chat_end_receive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		assertEquals(asList("{code=chat_start_remote_receive, state=0}", "{code=chat_end_receive, state=0}"),
				sentAs("sendToJSChat"));
	}

	@Test
	public void playerPoolRules() {
		MediaPlayerServices.startActionSTOPALL(app);// the pool is static: drop players of earlier tests
		runService();
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Shadows are collected in creation order: index 0 is a, 1 is b, 2 is the second a and 3
		// is the player for c.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		media("a");
		media("b");
		MediaPlayerServices.startActionSTART(app, "a", "self");
		runService();
		// After 500 ms, a is halfway through its 1000 ms track, while b, started after this, stays
		// at position 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		MediaPlayerServices.startActionSTART(app, "a", "self");
		MediaPlayerServices.startActionSTART(app, "b", "self");
		runService();
		assertEquals("a is not started twice", 2, players.size());
		ShadowMediaPlayer a = players.get(0), b = players.get(1);
		// Here a, at 500 ms, pauses while b, still at 0, keeps playing.
		MediaPlayerServices.startActionPAUSEALL(app);
		runService();
		assertEquals("a is inside its track", PAUSED, a.getState());
		assertEquals("b is at 0", STARTED, b.getState());
		// PAUSE flips a player: the paused a resumes and the playing b pauses.
		MediaPlayerServices.startActionPAUSE(app, "a");
		MediaPlayerServices.startActionPAUSE(app, "b");
		runService();
		assertEquals(STARTED, a.getState());
		assertEquals(PAUSED, b.getState());
		MediaPlayerServices.startActionSTOP(app, "a");
		runService();
		assertEquals(END, a.getState());
		// The stopped player was released and taken out of the pool, so starting a again creates a
		// third player.
		MediaPlayerServices.startActionSTART(app, "a", "self");
		runService();
		assertEquals("a was dropped from the pool", 3, players.size());
		MediaPlayerServices.startActionSTOPALL(app);
		runService();
		assertEquals(asList(END, END, END), asList(a.getState(), b.getState(), players.get(2).getState()));
		MediaPlayerServices.startActionSTART(app, "c", "self");// a source that can't be played
		runService();
		assertEquals("c's player is released", END, players.get(3).getState());
	}
}
