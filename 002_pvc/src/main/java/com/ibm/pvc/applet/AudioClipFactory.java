package com.ibm.pvc.applet;

import java.applet.AudioClip;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Base class for implementations of the AudioClip interface.
 * Users of this class may use <code>AudioClipFactory.getAudioClip()</code>
 * to obtain special AudioClip instances.  Any implementation of the 
 * AudioClip interface derived from <code>AudioClipFactory</code> must be set
 * up carefully to perform trusted operations in its constructor and/or 
 * set methods.
 */
public abstract class AudioClipFactory implements AudioClip
{
    private URL url;
    
    /** 
     * protected access so subclasses can read the url...
     */
    protected final URL getURL()
    {
        return url;
    }
    
    protected final void setURL(URL url)
    {
        this.url = url;
    } 
    
    /**
     * Generates an instance of the implementation type named by the
     * "audio.clip.implementation" system property, or a
     * <code>NullAudioClip</code> instance if it cannot be created.
     * 
     * @param url the URL of the audio clip
     * @return the audio clip
     */
    public static AudioClip getAudioClip(URL url)
    {
	String classname = (String)AccessController.doPrivileged
	   (new PrivilegedAction()
	   {
		 public final Object run()
		 {
		    return System.getProperty("audio.clip.implementation", 
		 	    "com.ibm.pvc.applet.AlsaAuClip");
		 }
	   });
        
        AudioClip clip;
        
	try
	{
	    clip = (AudioClip)Class.forName(classname).newInstance();
	}
	catch (Exception ex)
	{
	    clip = new NullAudioClip();
	}
	catch (LinkageError ex)
	{
	    // the implementation's native library is missing
	    clip = new NullAudioClip();
	}
        
	if (clip instanceof AudioClipFactory)
	    ((AudioClipFactory)clip).setURL(url);
	
        return clip;
    }
    
    abstract public void loop();
    abstract public void play();
    abstract public void stop();
}
