// Replacement for the VMeng app's HTTP server, used by the tests and the README's start command:
// the request reader (query, form posts and multipart uploads as network.NetworkManage sends them).
package vmeng.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * The fields and uploaded files of one request: the query string, then an
 * application/x-www-form-urlencoded (UTF-8) or multipart/form-data body. A multipart part with a
 * filename and some content is a file, whatever its part name; every other part is a field.
 */
final class FormBody {

	/** One uploaded file. */
	static final class Part {
		final String name;
		final String fileName;
		final byte[] data;

		Part(String name, String fileName, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.data = data;
		}
	}

	private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

	final Map<String, String> fields = new HashMap<String, String>();
	final List<Part> files = new ArrayList<Part>();

	static FormBody read(HttpExchange exchange) throws IOException {
		FormBody form = new FormBody();
		form.addEncoded(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = type == null ? null : BOUNDARY.matcher(type);
		if (type != null && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
			form.addMultipart(body, boundary.group(1).trim());
		} else {
			form.addEncoded(new String(body, StandardCharsets.ISO_8859_1));
		}
		return form;
	}

	boolean has(String key) {
		return fields.containsKey(key);
	}

	/** The field's value, or "" when it was not sent. */
	String get(String key) {
		String value = fields.get(key);
		return value == null ? "" : value;
	}

	/** The field as an int, or def when it is missing or not a number. */
	int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void addEncoded(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void addMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			if (start < body.length && body[start] == '\r') {
				start++;
			}
			if (start < body.length && body[start] == '\n') {
				start++;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end > start && body[end - 1] == '\n') {
				end--;
			}
			if (end > start && body[end - 1] == '\r') {
				end--;
			}
			addPart(body, start, end);
			pos = next;
		}
	}

	private void addPart(byte[] body, int start, int end) {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		if (headerEnd < 0 || headerEnd > end) {
			return;
		}
		String name = null;
		String fileName = null;
		for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
			if (line.toLowerCase().startsWith("content-disposition:")) {
				String value = line.substring("content-disposition:".length());
				Matcher m = NAME.matcher(value);
				name = m.find() ? m.group(1) : null;
				m = FILE_NAME.matcher(value);
				fileName = m.find() ? m.group(1) : null;
			}
		}
		byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, end);
		if (fileName != null) {
			if (data.length > 0) {
				files.add(new Part(name, fileName, data));
			}
		} else if (name != null) {
			fields.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
