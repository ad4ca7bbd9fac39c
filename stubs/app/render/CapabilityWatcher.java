// Stand-in for an audio capabilities receiver: holds the audio attributes, routed device and latest capabilities.
package app.render;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;

public class CapabilityWatcher {
    public AudioAttributes attributes;
    public AudioDeviceInfo routingDevice;
    public Capabilities capabilities;

    public void onCapabilities(Capabilities capabilities) {
        this.capabilities = capabilities;
    }
}
