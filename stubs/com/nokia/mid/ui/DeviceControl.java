/*
 * Stand-in for Nokia's phone API com.nokia.mid.ui.DeviceControl, which no registry serves. A phone
 * runs its vibration motor here; this stand-in only prints the request, with the one member the
 * game calls.
 */
package com.nokia.mid.ui;

public class DeviceControl {
  public static void startVibra(int frequency, long duration) {
    System.out.println("DeviceControl.startVibra(" + frequency + ", " + duration + ")");
  }
}
