package com.ibm.pvc.wps.docEditor;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class MultipartFormParser {

	protected Hashtable hParsedForm;
	
	public MultipartFormParser() {
		hParsedForm = new Hashtable();
	}

	public byte[] getBytes(String name) {
		return (byte[]) hParsedForm.get(name);
	}
	
	public String getString(String name) {
		byte[] value = (byte[]) hParsedForm.get(name);
		return value == null ? null : new String(value);
	}
	
	public void parseForm(HttpServletRequest request) throws Exception {
		// First get all the data into a buffer.
		int iContentLength = request.getContentLength();
		ByteArrayOutputStream formData = new ByteArrayOutputStream();
		byte[] readBuffer = new byte[8192];
		ServletInputStream servletStream = request.getInputStream(); 
		int iBytesReadSoFar = 0;
		int count = 0;
		while ((iContentLength < 0 || iBytesReadSoFar < iContentLength)
				&& (count = servletStream.read(readBuffer,0,iContentLength < 0 ? readBuffer.length : Math.min(readBuffer.length, iContentLength - iBytesReadSoFar))) != -1) {
			formData.write(readBuffer,0,count);
			iBytesReadSoFar+=count;
		}
		byte[] formBuffer = formData.toByteArray();

		// Next - Parse the form buffer individually - one section at a time
		// First - extract the initial boundary from the form buffer; it delimits
		// every following section.
		int currentPos = -1;
		int dataSegmentStartPos = -1; // start of data
		int nextBoundaryStartPos = -1; // start of next boundary delimeter
		int dataSegmentEndPos = -1; // end of segment - right before the CRLF before the next boundary
		String sSegmentName = "";
		byte[] bBoundary = findInitialBoundary(formBuffer);
		currentPos = bBoundary.length+2;
		while (true) {
			dataSegmentStartPos = findStartOfSectionData(formBuffer, currentPos);
			byte[] tmpContent = new byte[dataSegmentStartPos - currentPos-1];
			System.arraycopy(formBuffer,currentPos,tmpContent,0,tmpContent.length);
			sSegmentName = getNameStringFromContent(new String(tmpContent));
			if ("file".equals(sSegmentName)) {
				// Also capture the file name.  Store it under the reserved name of "filename".
				
				byte[] sFileNameBytes = getFileNameBytesFromContent2(tmpContent);
				if (sFileNameBytes != null)
					hParsedForm.put("filename", sFileNameBytes);
				
				String sFileName = sFileNameBytes == null ? null : new String(sFileNameBytes);
			}
			nextBoundaryStartPos = findNextBoundaryStartPosition(bBoundary, formBuffer, dataSegmentStartPos);
			dataSegmentEndPos = nextBoundaryStartPos-2;
			
			// Now we need to place this segment in the hashtable.
			byte[] segmentData = new byte[dataSegmentEndPos-dataSegmentStartPos];
			System.arraycopy(formBuffer, dataSegmentStartPos, segmentData, 0, segmentData.length);

			if (sSegmentName != null)
				hParsedForm.put(sSegmentName, segmentData);
			if (isEndBoundaryDelimeter(formBuffer, nextBoundaryStartPos+bBoundary.length))
				break;
			else
				currentPos = nextBoundaryStartPos + bBoundary.length + 2;
			// Reset current variables for the next part of the parsing algorithm
			dataSegmentEndPos = -1;
			nextBoundaryStartPos = -1;
			dataSegmentStartPos = -1;
			sSegmentName = "";
		}
		
		// Once we reach this area we should be safe to close the InputStream for the HttpServletRequest.
		servletStream.close();
		return;
	}
	
	/**
	 * Rundown of byte values that are special characters.
	 */
	// Carriage return.  Character is CR, or 13
	private final byte CR = 0x0D;
	// Line feed.  Character is LF, or 10
	private final byte LF = 0x0A;
	final private byte[] CRLF = { CR, LF };
	final private byte[] END_STREAM = { 0x2D, 0x2D, CR, LF };
	
	private byte[] findInitialBoundary(byte[] buf) {
		int endIndex = findStartOfNextCrLf(buf, 0);
		byte[] bBoundary = new byte[endIndex];
		System.arraycopy(buf, 0, bBoundary, 0, endIndex);
		return bBoundary;
	}
	
	/**
	 * Finds the start of the next CR LF set, starting at currentPos.
	 */
	private int findStartOfNextCrLf(byte[] buf, int currentPos) {
		for (int i = currentPos; i + 1 < buf.length; i++) {
			if (buf[i] == CR && buf[i+1] == LF)
				return i;
		}
		// This didn't find it.
		return -1;
	}

	/**
	 * Finds the start of the distinct CR LF CR LF that determine the place the data starts 
	 * in the HTTP Mime Encoded part. 
	 * @param buf - byte array containing data
	 * @param posAfterBoundary - the index such that the first boundary ends at index -1.
	 */
	private int findStartOfSectionData(byte[] buf, int posAfterBoundary) {
		int iStartPos = posAfterBoundary;
		while (true) {
			iStartPos = findStartOfNextCrLf(buf, iStartPos);
			if (iStartPos < 0 || (iStartPos + 4) >= buf.length)
				return -1;
			if ((buf[iStartPos] == CR) &&
				(buf[iStartPos+1] == LF) &&
				(buf[iStartPos+2] == CR) &&
				(buf[iStartPos+3] == LF))
				return iStartPos+4;
			else
				iStartPos+=2;
		}
	}
	
	private boolean areByteArraysEqual(byte[] b1, byte[] b2) {
		if (b1.length != b2.length)
			return false;
		for (int i=0; i<b1.length; i++) {
			if (b1[i] != b2[i])
				return false;
		}
		return true;
	}

	private boolean isEndBoundaryDelimeter(byte[] buf, int startOfEnd) {
		if ((END_STREAM.length - CRLF.length + startOfEnd) > buf.length) {
			return false;
		}
		for (int i=0; i < END_STREAM.length - CRLF.length; i++) {
			if (buf[startOfEnd+i] != END_STREAM[i])
				return false;
		}
		return true;
	}

	/**
	 * Finds the starting index of the next boundary, if there is one right after the CRLF pair.  
	 * If not, it returns -1.
	 * 
	 */
	private int findNextBoundaryStartPosition(byte[] boundary,
			byte[] searchBuffer, int posAfterCurrentCrLf) {
		// Kind of dumb optimization, but if the boundary is longer than what is remaining in 
		// the search area, just stop.
		if (boundary.length > (searchBuffer.length - posAfterCurrentCrLf))
			return -1;
		int iPossibleBoundaryStart = posAfterCurrentCrLf;
		byte[] checkBuffer = new byte[boundary.length];
		do {
			int iNextCrLf = findStartOfNextCrLf(searchBuffer, iPossibleBoundaryStart);
			if (iNextCrLf == -1)
				return -1;
			iPossibleBoundaryStart = iNextCrLf+2;
			if (iPossibleBoundaryStart + checkBuffer.length > searchBuffer.length)
				return -1;
			System.arraycopy(searchBuffer, iPossibleBoundaryStart, checkBuffer, 0, checkBuffer.length);
		} while (areByteArraysEqual(boundary, checkBuffer) == false);
		return iPossibleBoundaryStart;
	}
		
	private String getNameStringFromContent(String s) {
		String nameDelimeter = "name=";
		int nameIdx = s.indexOf(nameDelimeter);
		if (nameIdx < 0)
			return null;
		int openQuoteIdx = nameIdx+nameDelimeter.length();
		int closeQuoteIdx = -1;
		if (openQuoteIdx < 0)
			return null;
		if (s.charAt(openQuoteIdx) == '"') {
			closeQuoteIdx = s.indexOf('"', openQuoteIdx+1);
		} else {
			return null;
		}
		if (closeQuoteIdx == -1)
			return null;
		if (openQuoteIdx > closeQuoteIdx)
			return null;
		return s.substring(openQuoteIdx+1, closeQuoteIdx);
	}
	
	/**
	 * Pulls out the byte array that represents the file name within a full Content-Disposition string.
	 */

	private byte[] getFileNameBytesFromContent(byte[] b) {
		String nameDelimeter = "filename=";
		String s = new String(b);
		int nameIdx = s.indexOf(nameDelimeter);
		if (nameIdx < 0)
			return null;
		int openQuoteIdx = nameIdx+nameDelimeter.length();
		int closeQuoteIdx = -1;
		if (openQuoteIdx < 0)
			return null;
		if (s.charAt(openQuoteIdx) == '"') {
			closeQuoteIdx = s.indexOf('"', openQuoteIdx+1);
		} else {
			return null;
		}
		if (closeQuoteIdx == -1)
			return null;
		if (openQuoteIdx > closeQuoteIdx)
			return null;
		
		byte[] fnbytes = new byte[closeQuoteIdx - openQuoteIdx -1];
		System.arraycopy(b, openQuoteIdx+1, fnbytes, 0, fnbytes.length);
		return fnbytes;
	}
	

	/**
	 * This will pull out the filename, assuming it begins with 'filename="filename.doc" '.  The bytes
	 * after the opening quote are taken up to the next quote or the end of the content.
	 */
	private byte[] getFileNameBytesFromContent2(byte[] b) {
		String nameDelimeter = "filename=";
		String s = new String(b);
		int nameIdx = s.indexOf(nameDelimeter);
		if (nameIdx < 0)
			return null;
		int openQuoteIdx = nameIdx+nameDelimeter.length();
		if (openQuoteIdx < 0)
			return null;
		int tmpLength = b.length;
		byte[] tmpBytes = new byte[tmpLength - openQuoteIdx - 1];
		System.arraycopy(b, openQuoteIdx+1, tmpBytes, 0, tmpBytes.length);
		
		tmpLength = tmpBytes.length;
		int i = 0;
		for (; i < tmpLength; i++) {
			if (tmpBytes[i] == 0x22) {
				// This is the close quote byte.
				break;
			}
		}
		byte[] fnbytes = new byte[i];
		System.arraycopy(tmpBytes, 0, fnbytes, 0, fnbytes.length);
		return fnbytes;
	}
}
