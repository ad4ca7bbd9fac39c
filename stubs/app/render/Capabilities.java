// Stand-in for audio capabilities: encodings and channel count read from an HDMI audio intent.
package app.render;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;

public class Capabilities {
    public final int[] encodings;
    public final int maxChannelCount;

    public Capabilities(int[] encodings, int maxChannelCount) {
        this.encodings = encodings;
        this.maxChannelCount = maxChannelCount;
    }

    /**
     * Unlike ExoPlayer, reads the extras without checking for a null intent or unplugged state.
     */
    public static Capabilities fromIntent(Context context, Intent intent, AudioAttributes attributes, AudioDeviceInfo device) {
        int[] encodings = intent.getIntArrayExtra("android.media.extra.ENCODINGS");
        return new Capabilities(encodings == null ? new int[0] : encodings,
                intent.getIntExtra("android.media.extra.MAX_CHANNEL_COUNT", 0));
    }
}
