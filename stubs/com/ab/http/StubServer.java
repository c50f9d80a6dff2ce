// Stand-in helper shared by this project's stand-ins for the outside com.ab Android library
// (FinalHttp, AbImageLoader): where requests go and how they are read.
package com.ab.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class StubServer {

	/** System property naming the server every request goes to, e.g. http://127.0.0.1:8080. */
	public static final String PROPERTY = "stub.server";

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private StubServer() {
	}

	/**
	 * The URL to connect to: scheme, host and port replaced by the stub.server property when it
	 * is set (path and query kept), non-ASCII characters and spaces percent-encoded as UTF-8.
	 */
	public static String resolve(String url) {
		String server = System.getProperty(PROPERTY);
		if (server != null && !server.trim().isEmpty()) {
			server = server.trim();
			while (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			int start = url.indexOf("://");
			if (start >= 0) {
				int p = start + 3;
				while (p < url.length() && "/?#".indexOf(url.charAt(p)) < 0) {
					p++;
				}
				String rest = url.substring(p);
				url = server + (rest.startsWith("/") ? rest : "/" + rest);
			}
		}
		return encode(url);
	}

	private static String encode(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length();) {
			int cp = url.codePointAt(i);
			int n = Character.charCount(cp);
			if (cp > 0x20 && cp < 0x7F) {
				sb.append((char) cp);
			} else {
				for (byte b : url.substring(i, i + n).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
				}
			}
			i += n;
		}
		return sb.toString();
	}

	/** Reads a stream to its end (null reads as empty) and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
