/*
 * Verifies that the MediaBuilders helpers set a track-change builder's state to on or off, using
 * two separate video builders so each build reflects only its own call.
 */
package app.util;

import static android.media.metrics.TrackChangeEvent.*;
import static app.util.MediaBuilders.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaBuildersTest {
    @Test
    public void setsTrackState() {
        Builder on = newTrackChangeBuilder(TRACK_TYPE_VIDEO), off = newTrackChangeBuilder(TRACK_TYPE_VIDEO);
        setTrackStateOn(on);
        setTrackStateOff(off);
        assertEquals(TRACK_STATE_ON, on.build().getTrackState());
        assertEquals(TRACK_STATE_OFF, off.build().getTrackState());
    }
}
