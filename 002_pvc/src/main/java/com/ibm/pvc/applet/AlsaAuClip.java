package com.ibm.pvc.applet;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * AudioClip implementation using the native "alsaclip" library (ALSA)
 * for accessing the audio subsystem.
 *  
 * The clip data is loaded lazily when the audio clip is first played,
 * and a worker thread is started to perform the playback; it ends when
 * nothing is left to play, and the next play starts it again.  The native
 * handle is released when this AudioClip is finalized.
 */
class AlsaAuClip extends AudioClipFactory implements Runnable
{
    private static int STATE_WAIT = 1;
    private static int STATE_PLAY = 2;
    private static int STATE_LOOP = 3;
    private static int STATE_STOP = 4;
    private static int AU_HEADER_SIZE = 24;

    private boolean load = true;
    private byte[] header;
    private byte[] data;
    private int state = STATE_WAIT;
    private Thread worker;
    private int handle;
    
    static
    {
	AccessController.doPrivileged(new PrivilegedAction()
	{
	    public final Object run()
	    {
		System.loadLibrary("alsaclip");
		return null;
	    }
	});
    }
    
    AlsaAuClip()
    {
	handle = init0();
	if (handle == 0)
	    throw new RuntimeException();
    }

    private synchronized void loadData()
    {
	if (load)
	{
	    AccessController.doPrivileged(new PrivilegedAction()
	    {
		public final Object run()
		{
		    InputStream is = null;
		    try
		    {
			is = getURL().openStream();
			header = new byte[AU_HEADER_SIZE];
			int read = is.read(header);
			load = false;

			if (read != AU_HEADER_SIZE)
			    throw new IOException("AlsaAuClip: could not read header");
			    
			int size = verify0(handle, header);
			
			if (size != 0)
			{
			    data = new byte[size];
			
			    read = 0;
			    int count = 0;

			    while (read != -1 && count < size)
			    {
				read = is.read(data, count, size - count);
				if (read != -1)
				    count += read;
			    }
			    
			    if (count != size)
				throw new IOException("AlsaAuClip: read size mismatch");
			    
			    worker = new Thread(AlsaAuClip.this, "AudioClipThread");
			    worker.start();
			}
		    }
		    catch (IOException ex)
		    {
			System.err.println(ex);
			header = null;
			data = null;
			load = false;
		    }
		    finally
		    {
			if (is != null)
			{
			    try
			    {
				is.close();
			    }
			    catch (IOException ex)
			    {
			    }
			}
		    }
		    return null;
		}    
	    });
	}
    }
    
    private void play(int state)
    {
	loadData();
	synchronized (this)
	{
	    if (data != null)
	    {
		this.state = state;		
		stop0(handle);
		notify();
		if (worker == null)
		{
		    worker = new Thread(this, "AudioClipThread");
		    worker.start();
		}
	    }
	}
    }

    public void play()
    {
	play(STATE_PLAY);
    }

    public void loop()
    {
	play(STATE_LOOP);
    }

    public void stop()
    {
	synchronized(this)
	{
	    state = STATE_WAIT;
	    stop0(handle);
	}
    }
   
    public void finalize()
    {
	synchronized(this)
	{
	    state = STATE_STOP;
	    stop0(handle);
	}
	release0(handle);
    }
    
    public void run()
    {
	while (true)
        {
            synchronized(this)
            {
		while (state == STATE_WAIT)
		{
		    try
		    {
			wait();
		    }
		    catch (InterruptedException ex)
		    {
		    }
		}

		if (state == STATE_STOP)
		{
		    worker = null;
		    break;
		}
		
		if (state == STATE_PLAY)
		    state = STATE_WAIT;
            }
	    
	    play0(handle, data, state == STATE_LOOP);

	    // nothing left to play: end, so that a dropped clip can be finalized
	    synchronized(this)
	    {
		if (state == STATE_WAIT)
		{
		    worker = null;
		    break;
		}
	    }
        }
    }

    private native int init0();
    private native int verify0(int handle, byte[] header);
    private native void play0(int handle, byte[] data, boolean loop);
    private native void stop0(int handle);
    private native void release0(int handle);
}
