// Stand-in for a video-size-changed listener event: holds the frame size.
package app.player;

import app.media.FrameSize;

public class FrameSizeEvent {
    public final FrameSize frameSize;

    public FrameSizeEvent(FrameSize frameSize) {
        this.frameSize = frameSize;
    }
}
