/*
 * Wraps one MP3Recorder with a fixed folder under external storage, created if absent; the name
 * set before startRecording picks the file, e.g. path "record/" and name "a1" give a1.mp3 there.
 */
package com.ixrotro.common;

import java.io.File;

/**
 * 录音工具：录音文件保存在外部存储的指定文件夹中，文件名为 录音名.mp3
 */
public class RecorderAndPlayUtil {
	private final String mFolder;
	private final MP3Recorder mRecorder = new MP3Recorder();
	private String mRecordName;

	/**
	 * @param path 相对于外部存储根目录的文件夹，以"/"结尾
	 */
	public RecorderAndPlayUtil(String path) {
		mFolder = StorageUtil.getSDPath() + path;
		File folder = new File(mFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	public MP3Recorder getRecorder() {
		return mRecorder;
	}

	public void setmRecordName(String recordName) {
		mRecordName = recordName;
	}

	public void startRecording() {
		mRecorder.start(mFolder + mRecordName + ".mp3");
	}

	/**
	 * 停止录音并关闭文件；没有录音时什么也不做
	 */
	public void stopRecording() {
		mRecorder.stop();
	}

	/**
	 * stop joins and clears the old thread first, which the recorder needs before it accepts a new
	 * start.
	 */
	public void stopAndStartRecording() {
		stopRecording();
		startRecording();
	}
}
