/*
 * Launches the app and checks the game engine it leaves running: the egret root under the app's
 * files folder, the game ID, a GameLoadingView as loading view, every listed name registered as a
 * native interface, and the engine's view shown.
 */
package com.ixrotro.zhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import android.view.ViewGroup;

import com.ixrotro.GameLoadingView;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void startReachesTheEngineAndShowsItsView() {
		launch();
		EgretGameEngine engine = EgretGameEngine.current;
		assertEquals(activity.getFilesDir() + "/egret", engine.options.get("egret.runtime.egretRoot"));
		assertEquals("local", engine.options.get("egret.runtime.gameId"));
		assertTrue(engine.loadingView instanceof GameLoadingView);
		assertTrue(engine.interfaces.keySet().containsAll(java.util.Arrays.asList("RuntimeInterface",
				"loadUrl", "getOnekeyJoinRoom", "copyText", "pasteText", "sendToNativeWeixinLogin",
				"sendToNativeJingWeiDu", "chatRecord", "sendToNativeStartPlay", "removeView")));
		// getChildAt(0) ties the engine's view to index 0 of android.R.id.content, so any view
		// added to the content before it fails this check.
		assertSame(engine.game_engine_get_view(),
				((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(engine.running);
	}
}
