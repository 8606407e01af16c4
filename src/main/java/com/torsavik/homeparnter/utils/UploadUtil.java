/*
 * Uploads one file as a multipart POST on a background thread and reports the result on the main
 * thread. uploadFile reads the whole file into memory and starts an Upload runnable. The singleton
 * keeps the current listener and the most recent Upload, so a listener set right after uploadFile
 * is attached to that upload. Callbacks go through a main-looper Handler, so when uploadFile is
 * called on the main thread they run only after the caller's current work there ends.
 */
package com.torsavik.homeparnter.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传（multipart/form-data POST）
 */
public class UploadUtil {

	private static UploadUtil uploadUtil;
	private OnUploadProcessListener onUploadProcessListener;
	// 最近一次上传：调用者在 uploadFile 之后才设置监听，监听绑定到这次上传
	private Upload lastUpload;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
		// Only the latest upload is rebound, and only once; clearing lastUpload keeps a later
		// listener change from retargeting it.
		if (lastUpload != null) {
			lastUpload.listener = onUploadProcessListener;
			lastUpload = null;
		}
	}

	/**
	 * 上传文件：文件内容在调用时读入内存（之后文件被删除也不影响），在后台线程上传，
	 * 回调都在主线程，这时调用者已设置好这次上传的监听
	 */
	public void uploadFile(File file, String fileKey, String requestURL, Map<String, String> params) {
		final Upload upload = new Upload();
		// Takes the current listener now, so an upload with no later setOnUploadProcessListener
		// call still reports to the earlier listener.
		upload.listener = onUploadProcessListener;
		lastUpload = upload;
		try {
			upload.data = readFile(file);
		} catch (IOException e) {
			// Even this early failure is posted to the main thread, so a listener set right after
			// this call still receives it.
			upload.done(0, "文件不存在：" + e.getMessage());
			return;
		}
		upload.fileName = file.getName();
		upload.fileKey = fileKey;
		upload.requestURL = requestURL;
		upload.params = params;
		new Thread(upload).start();
	}

	private class Upload implements Runnable {
		volatile OnUploadProcessListener listener;
		byte[] data;
		String fileName;
		String fileKey;
		String requestURL;
		Map<String, String> params;

		@Override
		public void run() {
			// A random UUID as the boundary makes a clash with the file's bytes unlikely.
			String boundary = UUID.randomUUID().toString();
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						// Each parameter becomes its own text part; a null value is sent as an
						// empty string.
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
								+ "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
					}
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
						+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(data);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.flush();
				out.close();
				int code = conn.getResponseCode();
				// Only HTTP 200 counts as success, giving code 1 with the response body; any other
				// status or an I/O error gives code 0 with a message.
				if (code == HttpURLConnection.HTTP_OK) {
					done(1, new String(readStream(conn.getInputStream()), "UTF-8"));
				} else {
					done(0, "上传失败：" + code);
				}
				conn.disconnect();
			} catch (IOException e) {
				done(0, "上传失败：" + e.getMessage());
			}
		}

		void done(final int responseCode, final String message) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						// Progress is reported once, after the fact: initUpload and
						// onUploadProcess both get the full byte count before onUploadDone, so a
						// 3000-byte file reports 3000 twice.
						listener.initUpload(data == null ? 0 : data.length);
						listener.onUploadProcess(data == null ? 0 : data.length);
						listener.onUploadDone(responseCode, message);
					}
				}
			});
		}
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return readStream(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// Copies in 8 KB chunks until read reports the end of the stream.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * 上传进度和结果，responseCode 为 1 表示上传成功，message 为服务器返回内容
	 */
	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
