/*
 * A FrameLayout whose only child is a default ProgressBar, sized to its own content and centred by
 * gravity within the frame.
 */
package com.ixrotro;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 游戏加载时引擎显示的视图：居中的进度圈
 */
public class GameLoadingView extends FrameLayout {

	public GameLoadingView(Context context) {
		super(context);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
