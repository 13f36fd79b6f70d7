/*
 * Holds what HttpClient.uploadFile parses from a reply: HTTP status, the STATUS and REASON body
 * values, two header fields and the body text as a String; display prints every field to standard
 * output.
 */
package com.ibm.pvc.tools.bde.repository;

public class HttpClientResponse  
	{
		public int httpStatus = 0;
		public int clientStatus = 0;
		public String reason = "";
		public int contentLength = 0;
		public String contentType = "";
		public Object content = null;

		public void display()
		{
			System.out.println("----------- RESPONSE ------------");
			System.out.println("HttpStatus       = "+httpStatus);
			System.out.println("ClientStatus     = "+clientStatus);
			System.out.println("Reason           = "+reason);
			System.out.println("Content Length   = "+contentLength);
			System.out.println("Content Type     = "+contentType);
			System.out.println("Content          = "+content);
			System.out.flush();
		}	
	}
