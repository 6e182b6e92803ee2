/*
 * Sends POST requests to one server and returns the body as text, with "" standing for every
 * failure, whether a thrown exception or a status other than 200. Form posts URL-encode keys and
 * values; uploads write a multipart body with the text fields first, then each existing file as a
 * JPEG part named "file". Both paths share openConnection for setup and readAnswer for the status
 * check and decoding, and disconnect in finally. Keys and values pair by index: extra values are
 * ignored, and a shorter values array throws and ends in "".
 */
package com.renlerex.pet.vmeng.network;

import com.renlerex.pet.vmeng.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the app's server (singleton): POSTs to Constant.SERVER_URL + path, either a UTF-8 form
 * or multipart/form-data with the photos as parts named "file". Each call returns the answer body,
 * or "" when the request fails (an exception or a status other than 200).
 */
public class NetworkManage {

	private static final String CHARSET = "UTF-8";
	/**
	 * Applied both to connecting and to each read, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private static NetworkManage instance;

	private NetworkManage() {
	}

	public static synchronized NetworkManage getInstance() {
		if (instance == null) {
			instance = new NetworkManage();
		}
		return instance;
	}

	/** 表单提交(application/x-www-form-urlencoded) **/
	public String postData2ServerSide(String[] keys, String[] values, String path) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keys.length; i++) {
				if (i > 0) {
					body.append('&');
				}
				// E.g. keys {"a","b"} with values {"x y","中"} give a=x+y&b=%E4%B8%AD; a null value
				// makes encode throw, which ends in "".
				body.append(URLEncoder.encode(keys[i], CHARSET)).append('=')
						.append(URLEncoder.encode(values[i], CHARSET));
			}
			byte[] data = body.toString().getBytes(CHARSET);

			conn = openConnection(path);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// The body is encoded to bytes first so its exact length is known; fixed-length mode
			// sends that as Content-Length and streams the body without buffering it.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return readAnswer(conn);
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 上传多张图片和参数(multipart/form-data) **/
	public String uploadImg2Server(String[] keys, String[] values, List<String> files, String path) {
		HttpURLConnection conn = null;
		try {
			String boundary = "----VMeng" + System.currentTimeMillis();
			conn = openConnection(path);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			writeMultipart(out, boundary, keys, values, files);
			out.close();
			return readAnswer(conn);
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 上传一张图片和参数(multipart/form-data) **/
	public String uploadImg2Server(String[] keys, String[] values, String file, String path) {
		// Wraps the one path in a list so both overloads share one body writer; if the file is
		// missing, the text fields are still sent.
		List<String> files = new ArrayList<String>();
		files.add(file);
		return uploadImg2Server(keys, values, files, path);
	}

	private HttpURLConnection openConnection(String path) throws Exception {
		URL url = new URL(Constant.SERVER_URL + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoInput(true);
		// Output must be enabled before getOutputStream, which both posting methods call.
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	/** 写出文本参数和图片; 不存在的文件不上传 **/
	private void writeMultipart(DataOutputStream out, String boundary, String[] keys,
			String[] values, List<String> files) throws Exception {
		// Text fields go out as they are, with no escaping beyond UTF-8 bytes, each as a boundary
		// line, a disposition header, a blank line and the value.
		for (int i = 0; i < keys.length; i++) {
			StringBuilder part = new StringBuilder();
			part.append(PREFIX).append(boundary).append(LINE_END);
			part.append("Content-Disposition: form-data; name=\"").append(keys[i]).append('"')
					.append(LINE_END);
			part.append(LINE_END);
			part.append(values[i]).append(LINE_END);
			out.write(part.toString().getBytes(CHARSET));
		}
		for (String path : files) {
			File file = new File(path);
			// Paths that are not regular files are skipped without notice, so a request can carry
			// fewer files than were passed.
			if (!file.isFile()) {
				continue;
			}
			StringBuilder head = new StringBuilder();
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append('"').append(LINE_END);
			head.append("Content-Type: image/jpeg").append(LINE_END);
			head.append(LINE_END);
			out.write(head.toString().getBytes(CHARSET));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.write(LINE_END.getBytes(CHARSET));
		}
		// The closing delimiter is the boundary with a trailing "--".
		out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
		out.flush();
	}

	/** 状态码200时返回内容, 否则返回"" **/
	private String readAnswer(HttpURLConnection conn) throws Exception {
		// Any status other than 200, other 2xx codes included, returns "" without reading the
		// body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			// Decoded as UTF-8 whatever charset the response declares.
			return new String(bytes.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
