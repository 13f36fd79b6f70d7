/*
 * Parses a multipart/form-data servlet request as soon as it is constructed, and keeps the bytes
 * and the name of the last file part it reads. upload checks the request content type and derives
 * the boundary from it. It then wraps the request stream in a MultipartInputStream that is capped
 * at the declared content length, and requires the first line to be a boundary. readNextPart is
 * then called in a loop: it reads one part's headers and hands the body to readUploadData for file
 * parts or to readParameter for other fields. The loop ends when readNextPart reports the end of
 * input.
 */
package com.ibm.pvc.tools.bde.repository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public class MultiPartFileUpload {
	private HttpServletRequest req = null;
	private int contentLength = 0;
	/**
	 * Holds the boundary with its "--" prefix, as returned by getBoundary, so it matches delimiter
	 * lines directly.
	 */
	private String boundary = null;
    private byte[] data = null;
	private String fileName = null;
		
	public MultiPartFileUpload(HttpServletRequest r) throws IOException {
		this.req = r;
		this.upload();
	}

	/**
	 * Returns the lower-cased text after the first space of a Content-Type header, returns null
	 * for an empty line, and throws for any other line; e.g. "Content-Type: Image/PNG" gives
	 * "image/png".
	 */
	private String extractContentType(String ln) throws IOException {
		String contentType = null;
		String line = ln;

		String lower = line.toLowerCase();
		if (lower.startsWith("content-type")) {
			int offset = lower.indexOf(" ");
			if (offset == -1)
				throw new IOException("Content type corrupt: " + line);
			contentType = lower.substring(offset + 1);
		} else if (lower.length() != 0) {
			throw new IOException("Malformed line after disposition: " + line);
		}

		return contentType;
	}

	/**
	 * Returns {disposition, name, filename}; offsets are found in a lower-cased copy, but name and
	 * filename are cut from the original line, so their case is kept. For example, form-data;
	 * name="f"; filename="a/B.jar" gives "form-data", "f", "a/B.jar". filename is null when
	 * absent.
	 */
	private String[] extractDispositionInfo(String ln) throws IOException {
		String[] retval = new String[3];
		String line = ln;

		String lower = line.toLowerCase();

		int dispositionOffset = lower.indexOf("content-disposition: ");
		int endOffset = lower.indexOf(";");
		if (dispositionOffset == -1 || endOffset == -1)
			throw new IOException("Content disposition corrupt: " + line);
		String disposition =
			lower.substring(dispositionOffset + "content-disposition: ".length(),
				endOffset);

		if (!disposition.equals("form-data"))
			throw new IOException("Invalid content disposition: " + disposition);

		int nameOffset = lower.indexOf("name=\"", endOffset);
		int nameEndOffset = lower.indexOf("\"", nameOffset + "name=\"".length());
		if (nameOffset == -1 || nameEndOffset == -1)
			throw new IOException("Content disposition corrupt: " + line);
		// 6 is the length of name=" so the value starts just after its opening quote.
		String name = line.substring(nameOffset + 6, nameEndOffset);

		String filename = null;
		// The search starts two characters past the closing quote of the name.
		int filenameOffset = lower.indexOf("filename=\"", nameEndOffset + 2);
		int filenameEndOffset =
			lower.indexOf("\"", filenameOffset + "filename=\"".length());
		if (filenameOffset != -1 && filenameEndOffset != -1) {
			filename =
				line.substring(filenameOffset + "filename=\"".length(),
					filenameEndOffset);
		}

		retval[0] = disposition;
		retval[1] = name;
		retval[2] = filename;

		return retval;
	}

	/**
	 * Takes everything after "boundary=" up to the end of the header and prefixes "--", e.g.
	 * "multipart/form-data; boundary=XyZ" gives "--XyZ"; returns null without it.
	 */
	private String getBoundary(String ct) {
		int index = ct.indexOf("boundary=");
		if (index == -1)
			return null;
		String boundary = ct.substring(index + "boundary=".length());
		return "--" + boundary;
	}

	public byte[] getData() {
		return data;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns true only when the input ends before a disposition or header line, which stops
	 * upload's loop; after reading a part body it returns false so the next part is read.
	 */
	private boolean readNextPart(MultipartInputStream in) throws IOException {
		boolean retval = true;
		String ln;

		ln = in.readLine();
		if (ln == null)
			return retval;
		String[] dispositionInfo = extractDispositionInfo(ln);
		String disposition = dispositionInfo[0];
		String name = dispositionInfo[1];
		String filename = dispositionInfo[2];

		ln = in.readLine();
		if (ln == null)
			return retval;
		String contentType = extractContentType(ln);
		// A content-type header must be followed by an empty line before the body starts.
		if (contentType != null) {
			// a content type line must be followed by an empty line
			int length = 0;
			ln = in.readLine();
			if (ln != null)
				length = ln.length();
			if (ln == null || length > 0)
				throw new IOException("Malformed line after content type: " + ln);
		} else {
			contentType = "application/octet-stream";
		}
			
		// Each file part overwrites fileName and data, so with several file parts only the last is
		// kept.
		if (filename != null) {
			this.fileName = filename;		
			readUploadData(in);
		} else {
			readParameter(in, boundary);
		}
		
		return false;
	}

	/**
	 * Joins lines up to the next boundary line, which is consumed, with CRLF between them, and
	 * returns null if no line came before it.
	 */
	private String readParameter(MultipartInputStream in, String boundary)
		throws IOException {
		StringBuffer sbuf = new StringBuffer();
		String ln;
		while ((ln = in.readLine()) != null) {
			if (ln.startsWith(boundary))
				break;
			sbuf.append(ln + "\r\n");
		}
		if (sbuf.length() == 0)
			return null;

		sbuf.setLength(sbuf.length() - 2); // cut off the last line's \r\n

		return sbuf.toString();
	}

	/**
	 * Copies raw body bytes line by line until a boundary line or the end of input. The CRLF
	 * ending each line is held back and only written when another line follows, so the CRLF that
	 * precedes the boundary is dropped. Example: "AB\r\n", "CD\r\n", "--XyZ\r\n" write "AB", then
	 * "\r\nCD", and then stop, giving "AB\r\nCD".
	 */
	private void readUploadData(MultipartInputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A line longer than this buffer arrives in several chunks; chunks without a trailing CRLF
		// are written unchanged.
		byte[] binBuf = new byte[256 * 1024];
		byte[] cr = new byte[] { '\r', '\n' };

		int count;
		boolean deferredCrLf = false;
		while ((count = in.readLine(binBuf, 0, binBuf.length)) != -1) {
			// end of request when either connection terminates (-1) or
			//  boundary is encountered
			if (count > 2
				&& binBuf[0] == '-'
				&& binBuf[1] == '-'
				&& new String(binBuf, 0, count, "ISO-8859-1").startsWith(boundary)) {
				break;
			}
			// only write out a cr lf if last line in chunk ended with cr lf
			if (deferredCrLf) {
				bos.write(cr, 0, cr.length);
				deferredCrLf = false;
			}
			if (count >= 2
				&& binBuf[count - 2] == '\r'
				&& binBuf[count - 1] == '\n') {
				bos.write(binBuf, 0, count - 2);
				deferredCrLf = true;
			} else { // a normal line
				bos.write(binBuf, 0, count);
			}
		}
		this.data = bos.toByteArray();
		bos.close();
	}

	/**
	 * Rejects a request whose content type is missing or not multipart/form-data, or which lacks a
	 * boundary, before any body is read.
	 */
	private void upload() throws IOException {
		String contentType = req.getContentType();
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data"))
			throw new IOException("Not multipart/form-data");
		this.contentLength = req.getContentLength();
		this.boundary = getBoundary(contentType);
		if (boundary == null)
			throw new IOException("Boundary not found");

		// The stream stops at contentLength bytes, which is how the parts loop learns the body has
		// ended.
		MultipartInputStream in =
			new MultipartInputStream(
				req.getInputStream(),
				boundary,
				contentLength);

		// check that we're starting with a boundary
		String line = in.readLine();
		if (line == null) {
			throw new IOException("Corrupt form data: premature ending");
		}
		if (!line.startsWith(boundary)) {
			throw new IOException("Corrupt form data: no leading boundary");
		}

		// now iterate over all parts
		boolean done;
		do {
			done = readNextPart(in);
		} while (!done);
	}
	

}
