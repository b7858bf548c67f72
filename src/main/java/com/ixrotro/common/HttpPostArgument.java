/*
 * Posts one file as a multipart form part named file and returns the reply body as text, blocking
 * the calling thread until the exchange ends.
 */
package com.ixrotro.common;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以multipart表单上传文件
 */
public class HttpPostArgument {

	/**
	 * 上传 folderPath + fileName，返回服务器的应答；网络异常时抛出IOException
	 */
	public String SubmitPost(String url, String fileName, String folderPath) throws IOException {
		// The two-argument File constructor adds the separator, so folderPath needs no trailing
		// slash.
		File file = new File(folderPath, fileName);
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("audio/mpeg"), file))
				.build();
		Request request = new Request.Builder().url(url).post(body).build();
		Response response = new OkHttpClient().newCall(request).execute();
		try {
			// Error statuses still return their body here; the finally block frees the connection
			// even when reading the body fails.
			return response.body().string();
		} finally {
			response.close();
		}
	}
}
