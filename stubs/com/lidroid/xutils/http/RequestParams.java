/*
 * Stand-in for xUtils 2 (not served): RequestParams, the body fields and file parts of a request.
 * HttpUtils sends them as a urlencoded form, or as multipart/form-data once a file is added.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private static final String CRLF = "\r\n";

	/** name, value pairs in the order added. */
	private final List<String[]> fields = new ArrayList<String[]>();
	private final List<FilePart> files = new ArrayList<FilePart>();

	private static class FilePart {
		final String name;
		final File file;
		final String mimeType;

		FilePart(String name, File file, String mimeType) {
			this.name = name;
			this.file = file;
			this.mimeType = mimeType;
		}
	}

	/** A text field; a null value is sent as "". */
	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value == null ? "" : value });
	}

	/** A file part, sent with its file name and the given content type. */
	public void addBodyParameter(String name, File file, String mimeType) {
		files.add(new FilePart(name, file, mimeType));
	}

	/** Used by HttpUtils: true once a file part was added. */
	public boolean hasFiles() {
		return !files.isEmpty();
	}

	/** Used by HttpUtils: the text fields as name=value&... in UTF-8. */
	public String toFormString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] field : fields) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(field[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Used by HttpUtils: writes the text fields, then the files, as multipart/form-data. */
	public void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (String[] field : fields) {
			write(out, "--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + field[0] + "\"" + CRLF
					+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
					+ field[1] + CRLF);
		}
		for (FilePart part : files) {
			write(out, "--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\""
					+ part.file.getName() + "\"" + CRLF
					+ "Content-Type: " + (part.mimeType != null ? part.mimeType : "application/octet-stream")
					+ CRLF + CRLF);
			InputStream in = new FileInputStream(part.file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			write(out, CRLF);
		}
		write(out, "--" + boundary + "--" + CRLF);
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
