/*
 * Stand-in for the Egret runtime's game engine, which is not served as a package. It runs no
 * game script: it keeps the options, the loading view and the runtime interfaces that the app
 * hands it, shows a plain view, prints every message that the app sends to the game, and lets a
 * caller play the game's side with callRuntimeInterface.
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretGameEngine {
	/** Every message the app sent to the game, as "name data", in order. */
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
	/** The engine that was last initialised. */
	public static EgretGameEngine current;

	public HashMap<String, Object> options;
	public View loadingView;
	public final Map<String, Object> interfaces = new HashMap<String, Object>();
	public boolean running;
	private FrameLayout view;

	public void game_engine_set_options(HashMap<String, Object> options) {
		this.options = options;
	}

	public void game_engine_set_loading_view(View loadingView) {
		this.loadingView = loadingView;
	}

	public void game_engine_init(Context context) {
		view = new FrameLayout(context);
		if (loadingView != null) {
			view.addView(loadingView);
		}
		running = true;
		current = this;
	}

	public View game_engine_get_view() {
		return view;
	}

	public void setRuntimeInterface(String name, Object runtimeInterface) {
		interfaces.put(name, runtimeInterface);
	}

	public void callEgretInterface(String name, String data) {
		System.out.println("to game: " + name + " " + data);
		sent.add(name + " " + data);
	}

	public void game_engine_onPause() {
		running = false;
	}

	public void game_engine_onResume() {
		running = true;
	}

	/** The game's script calls the runtime interface registered under this name. */
	public void callRuntimeInterface(String name, String message) throws Exception {
		Object runtimeInterface = interfaces.get(name);
		Method callback = runtimeInterface.getClass().getMethod("callback", String.class);
		callback.setAccessible(true);
		callback.invoke(runtimeInterface, message);
	}
}
