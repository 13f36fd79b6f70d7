/*
 * Uploads a file to an HTTP server as a multipart/form-data POST over a plain socket and parses
 * the reply. uploadFile URL-encodes the file name and hands it to sendStream, which reads the
 * whole input into memory, writes the request headers and three form fields, and returns every
 * reply line. uploadFile then splits those lines into HTTP headers and a body of NAME=value pairs
 * and packs the result into an HttpClientResponse. Errors are printed to standard output and
 * rethrown.
 */
package com.ibm.pvc.tools.bde.repository;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpClient
{
	/**
	 * Read timeout on the socket; a server that sends nothing for 15 seconds makes the read loop
	 * in sendStream throw.
	 */
	private static final int SOCKET_TIMEOUT = 15000; // 15 seconds
	/**
	 * Body delimiter line; the Content-Type header declares this value minus its first two dashes,
	 * so each delimiter is "--" plus the declared boundary, as multipart requires.
	 */
	private static final String boundary = "-----------------------------7d05434cb02";

	public HttpClientResponse uploadFile(InputStream bundleStream, String fileName, String uploadToHost, int atPort, String atUri)
					throws UnknownHostException, IOException, SecurityException, Exception
	{
		int rtnHttpStatus = 0;
		int rtnClientStatus = 0;
		String rtnReason = "";
		int rtnContentLength = 0;
		String rtnContentType = "";
		String rtnContent = "";
		String line = "";
		StringTokenizer st; 
		String[] name;
		String simpleFile = "";
		
		HttpClientResponse resp = new HttpClientResponse();
		
		// URLEncode the BUNDLE_FILE value by using UTF-8 encoding
		st = new StringTokenizer(fileName, "/");
		// StringTokenizer skips empty segments, so "/dir//my file.jar" becomes "dir/my+file.jar":
		// each segment is UTF-8 URL-encoded and rejoined with single slashes.
		name = new String[st.countTokens()];
		for (int i = 0; i < name.length; i++) {
			name[i] = URLEncoder.encode(st.nextToken().trim(), "utf-8"); // $NON-NLS-1$
			if (i != name.length-1)
				simpleFile = simpleFile + name[i]+"/"; // $NON-NLS-1$
			else {
				simpleFile = simpleFile + name[i];
				break;
			}
		}
			
		// Send the file
		Vector respLines = sendStream(bundleStream, simpleFile, uploadToHost, atPort, atUri);
		int lineCount = respLines.size();
		boolean respHead = true;
		for (int i=0; i<lineCount; i++)
		{
			line = (String)respLines.elementAt(i);

			// Parse lines thru the blank line as header, after than it's content
			if (respHead)
			{
				// The first blank line ends the headers; every later line is treated as body.
				if ((line.trim().length() == 0))
					{
						respHead = false;
						continue;
					}
					
				// Parse the HTTP Status
				String h = "HTTP/";
				if (line.regionMatches(true, 0, h, 0, h.length()))
				{
					String part = line.substring(line.indexOf(' ') + 1);
					// From "HTTP/1.0 200 OK", part is "200 OK" and the status becomes 200.
					rtnHttpStatus = Integer.parseInt(part.substring(0, part.indexOf(' ')));
				}
				else
				{
					// Parse the Content-type
					h = "Content-type: ";
					// Header names are matched case-insensitively, so "Content-Type: " matches as
					// well.
					if (line.regionMatches(true, 0, h, 0, h.length()))
					{
						rtnContentType = line.substring(h.length());
					}
					else
					{
						// Parse the Content-length
						h = "Content-length: ";
						if (line.regionMatches(true, 0, h, 0, h.length()))
							rtnContentLength = Integer.parseInt(line.substring(h.length()));
					}
				}
			}
			else
			{
				// Parse the simple client response lines of the form NAME=value
				String token = "=";
				int x = line.indexOf(token);
				// x > 1 needs a name of at least two characters before '='; names are upper-cased,
				// so "status=0" sets clientStatus to 0.
				if (x > 1)
				{
					String xname = line.substring(0,x).toUpperCase();
					String xval  = line.substring(x+1);
						
					if (xname.equals("STATUS"))
						rtnClientStatus = Integer.parseInt(xval);
					else if (xname.equals("REASON"))
						rtnReason = xval;
				}
				
				// Every body line, pair or not, is kept in content with CRLF restored.
				rtnContent = rtnContent + line + "\r\n";
			}
		}
		resp.httpStatus = rtnHttpStatus;
		resp.clientStatus = rtnClientStatus;
		resp.reason = rtnReason;
		resp.contentLength = rtnContentLength;
		resp.contentType = rtnContentType;
		resp.content = rtnContent;
			
		// if there is a failure, then just print out the status
		if (resp.httpStatus != 200)
			System.out.println("http connect fail! error = " +Integer.toString(resp.httpStatus)); // $NON-NLS-1$
		return resp;
	}


	private Vector sendStream(InputStream bundleStream, String bundleName, String toHost, int atPort,
	                          String atUri)
					throws UnknownHostException, IOException, SecurityException, Exception
	{
		Vector respLines = new Vector();
		Socket sock = null;
		int HTTP_REQUEST_OK = 0;
		String CRLF = "\r\n";
		int headerLen = 0;
		byte[] content = null;
		BufferedReader in = null;
		DataOutputStream out = null;
		int totLen = 0;

		// The whole stream is read into memory and closed before the socket is opened, so its
		// length is known for Content-Length.
		content = loadStream(bundleStream);

		String firstFrag = "";
		String undelimFrag = firstFrag + boundary + CRLF;
		firstFrag = undelimFrag + "Content-Disposition: form-data; name=\"FUNCTION\"" + CRLF + CRLF;
		firstFrag += "UploadFile" + CRLF;
		firstFrag += boundary + CRLF;
		firstFrag += "Content-Disposition: form-data; name=\"BUNDLE_FILE\" filename=\"" +
		             bundleName + "\"" + CRLF;
		firstFrag += "Content-Type: text/plain" + CRLF + CRLF;

		String lastFrag = CRLF + boundary + CRLF;
		lastFrag += "Content-Disposition: form-data; name=\"UPLOAD\"" + CRLF + CRLF;
		lastFrag += "Upload" + CRLF;
		lastFrag += boundary + "--" + CRLF;

		// writeBytes sends one byte per char, so these string lengths equal the bytes sent as long
		// as the fragments are ASCII.
		totLen = firstFrag.length() + content.length + lastFrag.length();

		String myRequest[] =
		{
		 "POST " + atUri + " HTTP/1.0", "Host: " + toHost,
		 "Content-Type: multipart/form-data; boundary=" + boundary.substring(2),
		 "Content-Length: " + totLen};

		try
		{
			System.out.println("\r\n*-*-*-* About to Send: toHost: " + toHost + " atPort: " + atPort + "  URI: " + atUri); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$

			try
			{
				sock = new Socket(toHost, atPort); // create a socket
				sock.setSoTimeout(SOCKET_TIMEOUT);
			}
			catch (UnknownHostException e)
			{
				System.out.println("new Socket UnknownHostException=" + e); // $NON-NLS-1$
				throw e;
			}
			catch (IOException e)
			{
				System.out.println("new Socket IOException=" + e); // $NON-NLS-1$
				throw e;
			}
			catch (SecurityException e)
			{
				System.out.println("new Socket SecurityException=" + e); // $NON-NLS-1$
				throw e;
			}
			catch (Exception e)
			{
				System.out.println("new Socket Exception=" + e); // $NON-NLS-1$
				throw e;
			}

			// Create Input and Output Streams for the socket connection
			in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			out = new DataOutputStream(sock.getOutputStream());
			
			int headerLines = myRequest.length;
			
			// With a zero length the last header, Content-Length, is left out.
			if (totLen == 0)
				headerLines--;
			for (int i = 0; i < headerLines; i++)
			{
				out.writeBytes(myRequest[i] + CRLF); // transmit a header
			}
			out.writeBytes(CRLF);

			// Transmit the preceeding frag
			out.writeBytes(firstFrag);
			// Transmit the actual file
			out.write(content);
			out.flush();
			// Transmit the remaining frag
			out.writeBytes(lastFrag);
			out.flush();

			// Under HTTP/1.0 the server closes the connection after its reply, which ends this
			// loop; a stall longer than SOCKET_TIMEOUT throws instead.
			String line;
			while ((line = in.readLine()) != null) respLines.addElement(line);

			sock.close(); // close the socket
			// Clearing sock keeps the finally block from closing it a second time.
			sock = null;
		}
		finally
		{
			// Close the socket if it has not already been closed.
			// This can happen if an error occurs while sending or reading.
			if (sock != null)
			{
				try
				{
					sock.close();
				}
				catch (IOException e)
				{
					System.out.println("new Socket IOException=" + e); // $NON-NLS-1$
					throw e;
				}
				catch (Exception e)
				{
					System.out.println("socket.close() Exception=" + e); // $NON-NLS-1$
					throw e;
				}
			}
		}

		return respLines;
	}

	private byte[] loadStream(java.io.InputStream inStream) throws java.io.IOException
	{
		// Reads 8 KB at a time until read returns -1, then closes both streams, including the
		// caller's input stream.
		byte[] buffer = new byte[8192];
		java.io.ByteArrayOutputStream outStream = new java.io.ByteArrayOutputStream();
		int nRead = 0;

		while ((nRead = inStream.read(buffer)) >= 0) outStream.write(buffer, 0, nRead);

		outStream.close();
		inStream.close();

		return outStream.toByteArray();
	}
}
