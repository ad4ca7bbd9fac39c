// Stand-in for flutter-webrtc's audio switch manager: records the selected output device class.
package com.cloudwebrtc.webrtc.audio;

public class AudioSwitchManager {
    public Class selectedDevice;

    public static void selectAudioOutput(AudioSwitchManager manager, Class deviceClass) {
        manager.selectedDevice = deviceClass;
    }
}
