package com.ibm.ws.webcontainer.transport;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

final class WriteConvertor extends OutputStreamWriter
{
	private IntermediateOutputStream outputStream;

	public WriteConvertor(IntermediateOutputStream out, String encoding) throws UnsupportedEncodingException
	{
		super(out, encoding);
		// OutputStreamWriter exposes no getter for its stream, and recycle needs this reference to
		// disable and enable it.
		outputStream = out;
	}

	public final void close() throws IOException
	{
		//intentionally does nothing: the underlying stream is left open.
	}

	public final void flush() throws IOException
	{
		super.flush();
	}

	public final void write(char cbuf[], int off, int len) throws IOException
	{
		super.write(cbuf, off, len);
	}
	
	public final void recycle()
	{
		//flush pending characters while the underlying stream is disabled
		outputStream.disable();
		try 
		{
			flush();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		} 
		// Runs even when flush throws an Exception, since it is caught above, so the stream is
		// still re-enabled.
		outputStream.enable();
	}
}
