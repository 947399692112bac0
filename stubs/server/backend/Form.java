// Part of the replacement for the app's backend server (see Server.java): a request's parameters.
package backend;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * The parameters of a request: query string, then the body as multipart/form-data (text parts and
 * file parts) or x-www-form-urlencoded. A later value of a name replaces an earlier one.
 */
final class Form {

	static final class Part {
		String filename, contentType;
		byte[] bytes;
	}

	final Map<String, String> fields = new LinkedHashMap<>();
	final Map<String, Part> files = new LinkedHashMap<>();

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";\\s]+)");

	static Form read(HttpExchange ex) throws IOException {
		Form f = new Form();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) f.urlencoded(query);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			f.multipart(body, boundary(type));
		} else if (body.length > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
			f.urlencoded(new String(body, StandardCharsets.UTF_8));
		}
		return f;
	}

	private void urlencoded(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring(9);
				return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
			}
		}
		throw new IllegalArgumentException("multipart body without boundary");
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		if (pos < 0) return;
		pos += delimiter.length;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart - 2);
			if (headStart < 2 || headEnd < 0) return;
			int end = indexOf(body, next, headEnd + 4);
			if (end < 0) return;
			String head = headEnd > headStart ? new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8) : "";
			part(head, Arrays.copyOfRange(body, headEnd + 4, end));
			pos = end + next.length;
		}
	}

	private void part(String head, byte[] content) {
		String disposition = null, type = null;
		for (String line : head.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) continue;
			String h = line.substring(0, colon).trim().toLowerCase();
			if (h.equals("content-disposition")) disposition = line.substring(colon + 1).trim();
			if (h.equals("content-type")) type = line.substring(colon + 1).trim();
		}
		if (disposition == null) return;
		Matcher name = NAME.matcher(disposition);
		if (!name.find()) return;
		Matcher filename = FILENAME.matcher(disposition);
		if (filename.find()) {
			Part p = new Part();
			p.filename = filename.group(1);
			p.contentType = type == null ? "application/octet-stream" : type;
			p.bytes = content;
			files.put(name.group(1), p);
		} else {
			Charset cs = StandardCharsets.UTF_8;
			Matcher m = type == null ? null : CHARSET.matcher(type);
			if (m != null && m.find() && Charset.isSupported(m.group(1))) cs = Charset.forName(m.group(1));
			fields.put(name.group(1), new String(content, cs));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
