package com.ibm.pvc.tools.platformbuilder.buildplatform;

/**
 * Helpers shared by the platform build steps.
 */
public class PlatformCustomizer {

	private PlatformCustomizer() {
	}

	/**
	 * Holds the calling thread for the given milliseconds so that a progress monitor can show the
	 * step it was just told about. An interrupt ends the pause early and stays set on the thread.
	 * 
	 * @param ms the pause in milliseconds
	 */
	public static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
