/*
 * Shows one loading ProgressDialog at a time, with its title and message taken from string
 * resources and a cancel button. The shared instance keeps the current dialog and a single
 * listener: createDialog swaps in a new dialog, dismiss closes the current one, and the button
 * forwards to the listener's onCancel.
 */
package com.ixrotro.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ixrotro.zhs.R;

/**
 * loading提示的弹出对话框
 * 
 */
public class MyProgressDialog {
	private static MyProgressDialog instance;
	private OnProgressListener mListener;
	private ProgressDialog mdialog;

	private MyProgressDialog() {
	}

	public static MyProgressDialog getInstance() {
		if (instance == null) {
			instance = new MyProgressDialog();
		}
		return instance;
	}
	
	public void setListener(OnProgressListener listener){
		mListener = listener;
	}

	/**
	 * Each call closes the dialog shown before, then builds a new one and replaces mdialog.
	 */
	public void createDialog(Activity activity) {
		dismiss();
		initDialog(activity);
		mdialog.show();
	}

	public void dismiss() {
		if (mdialog != null)
			mdialog.dismiss();
	}

	private void initDialog(Activity activity) {
		mdialog = new ProgressDialog(activity);
		mdialog.setTitle(activity.getResources().getString(
				R.string.progress_title));
		mdialog.setMessage(activity.getResources().getString(
				R.string.progress_message));
		// The back key closes the dialog without reaching mListener, because only the button below
		// calls it; touches outside the dialog are ignored.
		mdialog.setCancelable(true);
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.setButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no listener set, the button just closes the dialog.
				if(mListener != null){
					mListener.onCancel();
				}
			}
		});
	}
	
	public interface OnProgressListener{
		public void onCancel();
	}
}
