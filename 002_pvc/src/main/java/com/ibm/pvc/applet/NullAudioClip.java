/*
 * An AudioClip whose loop, play and stop each just print a no-audio notice to standard output.
 */
package com.ibm.pvc.applet;

import java.applet.AudioClip;

public class NullAudioClip implements AudioClip {

  void error() {
    System.out.println("No audio support.");
  }

  public void loop() {
    error();
  }

  public void play() {
    error();
  }

  public void stop() {
    error();
  }
}
