/*
 * Records 16 kHz mono 16-bit microphone audio on one background thread, encoding to MP3 as it
 * reads. start spawns the thread; stop clears a volatile flag and joins, so it returns only once
 * the file is closed, and both are synchronized so they never overlap. The handler, if set, gets
 * MSG_STARTED from the recording thread once capture begins and MSG_STOPPED when recording ends,
 * even after an IO failure.
 */
package com.ixrotro.common;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 从麦克风录音并编码为MP3。开始录音时向handler发送1，停止后发送2。
 */
public class MP3Recorder {
	public static final int MSG_STARTED = 1;
	public static final int MSG_STOPPED = 2;
	private static final int SAMPLE_RATE = 16000;
	private Handler mHandler;
	private volatile boolean mRecording;
	private Thread mThread;

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public synchronized void start(final String filePath) {
		// A second start is ignored while a thread is kept, until stop clears it, including after
		// that thread ended on an error.
		if (mThread != null) {
			return;
		}
		mRecording = true;
		mThread = new Thread() {
			@Override
			public void run() {
				record(filePath);
			}
		};
		mThread.start();
	}

	/**
	 * 停止录音，等文件写完后返回
	 */
	public synchronized void stop() {
		if (mThread == null) {
			return;
		}
		mRecording = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mThread = null;
	}

	private void record(String filePath) {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is twice the minimum; at 16000 samples of 2 bytes, the microphone delivers
		// 32000 bytes per second.
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		// Signed little-endian 16-bit mono at the same rate, matching the PCM that AudioRecord
		// produces.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
				32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			audioRecord.startRecording();
			send(MSG_STARTED);
			try {
				while (mRecording) {
					int read = audioRecord.read(pcm, 0, pcm.length);
					if (read > 0) {
						// Trimming read to an even count passes whole 16-bit samples only, e.g.
						// 1023 bytes encodes as 1022.
						out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read - read % 2, mp3));
					}
				}
				// encodeFinish flushes the encoder's remaining frames once the flag is cleared,
				// before the file is closed.
				out.write(mp3, 0, encoder.encodeFinish(mp3));
			} finally {
				out.close();
				audioRecord.stop();
			}
		} catch (IOException e) {
			Log.e(ConfigUtil.TAG, "MP3Recorder failed:" + e.getMessage());
		} finally {
			encoder.close();
			audioRecord.release();
			send(MSG_STOPPED);
		}
	}

	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}
}
