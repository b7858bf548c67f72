/*
 * Fetches gameId.zip from the hot-update folder on a worker thread, streaming it straight into an
 * unzip under files/egret/gameId while a byte-counting wrapper drives an optional progress bar.
 * Whether or not the download succeeds, the game is then started on the main thread with the same
 * base URL.
 */
package com.ixrotro.zhs;

import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrotro.common.ConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 自定义热更新：下载游戏包 gameId.zip 并解压到引擎的游戏目录，然后启动游戏
 */
public class HotUpdate {
	private final myandriod activity;
	private final String gameId;
	/**
	 * Volatile because setProgressBar may run on another thread than the download; the reader
	 * copies it once per chunk so the null check and the update use the same bar.
	 */
	private volatile ProgressBar progressBar;

	public HotUpdate(myandriod activity, String gameId) {
		this.activity = activity;
		this.gameId = gameId;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * 在工作线程中下载并解压游戏包，完成后在主线程启动游戏；下载失败时提示并使用已有的游戏
	 */
	public void doLoadGame() {
		new Thread() {
			@Override
			public void run() {
				final String updateUrl = ConfigUtil.hotUpdateUrl;
				try {
					download(updateUrl + gameId + ".zip");
				} catch (final IOException e) {
					Log.e(ConfigUtil.TAG, "hot update failed:" + e.getMessage());
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "更新失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
				// Posted after any failure toast, so on the main thread the toast comes first and
				// the game starts either way.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.runGameAfterHotUpdate(updateUrl);
					}
				});
			}
		}.start();
	}

	private void download(String url) throws IOException {
		Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
		try {
			// A non-2xx reply becomes an IOException, which takes the toast path.
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			File gameDir = new File(activity.getFilesDir(), "egret" + File.separator + gameId);
			final long total = response.body().contentLength();
			// contentLength is -1 when unknown, and then no progress is shown; e.g. 32768 of 65536
			// bytes gives 50, and 100 is reached only once the trailing bytes are drained below.
			InputStream counted = new java.io.FilterInputStream(response.body().byteStream()) {
				long done;

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					int n = super.read(b, off, len);
					if (n > 0) {
						done += n;
						ProgressBar bar = progressBar;
						if (bar != null && total > 0) {
							bar.setMax(100);
							bar.setProgress((int) (done * 100 / total));
						}
					}
					return n;
				}
			};
			ZipInputStream zip = new ZipInputStream(counted);
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File target = new File(gameDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
					out.write(buffer, 0, n);
				}
				out.close();
			}
			// 读完压缩包后的剩余字节（目录表）
			while (counted.read(new byte[8192], 0, 8192) > 0) {
			}
		} finally {
			response.close();
		}
	}
}
