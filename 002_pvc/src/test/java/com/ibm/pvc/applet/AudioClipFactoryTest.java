package com.ibm.pvc.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AudioClip;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Checks that AudioClipFactory picks its clip class from the audio.clip.implementation property,
 * and that a clip it cannot make turns into a NullAudioClip. It also plays an 8-bit .au file on
 * the default clip and checks that its worker thread does not keep a dropped clip reachable.
 */
public class AudioClipFactoryTest {

    /** An audio clip whose device library is missing. */
    public static class DeviceLessClip extends NullAudioClip {
	static {
	    // Loading a library that does not exist makes class initialization fail, so the factory
	    // cannot create this clip.
	    System.loadLibrary("no-such-audio-device");
	}
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void defaultImplementation() {
	// Clears the property after each test so the next one gets the default implementation.
	System.clearProperty("audio.clip.implementation");
    }

    @Test
    public void clipPlaysOnTheDeviceWorker() throws Exception {
	File au = tmp.newFile("beep.au");
	DataOutputStream out = new DataOutputStream(new FileOutputStream(au));
	out.writeInt(0x2e736e64); // ".snd"
	out.writeInt(24);         // data offset
	out.writeInt(4);          // data size
	out.writeInt(2);          // 8-bit linear
	// 8000 Hz and one channel fill the last two header words, giving the 24-byte header that the
	// data offset points past.
	out.writeInt(8000);
	out.writeInt(1);
	out.write(new byte[] { 1, 2, 3, 4 });
	out.close();

	AudioClip clip = AudioClipFactory.getAudioClip(au.toURI().toURL());
	assertEquals("com.ibm.pvc.applet.AlsaAuClip", clip.getClass().getName());
	ByteArrayOutputStream played = new ByteArrayOutputStream();
	PrintStream old = System.out;
	// The clip reports playing on System.out, so the test swaps in a capturing stream and restores
	// the old one in finally.
	System.setOut(new PrintStream(played, true));
	try {
	    clip.play();
	    // Polls for up to 500 × 20 ms, which is 10 seconds, because play runs on another thread.
	    for (int i = 0; i < 500 && played.size() == 0; i++)
		Thread.sleep(20);
	} finally {
	    System.setOut(old);
	}
	assertEquals("audio: play\n", played.toString());
	clip.stop();
	// once dropped, the played clip is freed: its worker does not hold it
	WeakReference dropped = new WeakReference(clip);
	clip = null;
	// Calls the GC repeatedly, since one collection need not clear a weak reference.
	for (int i = 0; i < 500 && dropped.get() != null; i++) {
	    System.gc();
	    Thread.sleep(20);
	}
	assertNull("the dropped clip is still held", dropped.get());
    }

    @Test
    public void clipsThatCannotBeMadeAreSilent() {
	System.setProperty("audio.clip.implementation", "com.ibm.pvc.applet.NoSuchClip");
	// A class name that cannot be found gives a silent clip.
	assertTrue(AudioClipFactory.getAudioClip(null) instanceof NullAudioClip);
	System.setProperty("audio.clip.implementation", DeviceLessClip.class.getName());
	assertEquals(NullAudioClip.class, AudioClipFactory.getAudioClip(null).getClass());
	// The second request hits a class whose initialization has already failed, which the JVM
	// reports with a different error, and that one must also give a silent clip.
	assertEquals(NullAudioClip.class, AudioClipFactory.getAudioClip(null).getClass());
    }
}
