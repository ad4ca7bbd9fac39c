/*
 * Creates TrackChangeEvent and ContentInfo builders and sets single fields on them, one platform
 * call per method. A builder from one of the two factories is passed to the matching setters in
 * any order. No method here calls build().
 */
package app.util;

import android.content.ClipData;
import android.media.metrics.TrackChangeEvent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/**
 * Static helpers around platform builders for media metrics and content info.
 */
public abstract class MediaBuilders {
    /**
     * trackType is one of TrackChangeEvent's TRACK_TYPE_ constants; the returned builder is what
     * the track-state and frame-rate setters below take.
     */
    public static TrackChangeEvent.Builder newTrackChangeBuilder(int trackType) {
        return new TrackChangeEvent.Builder(trackType);
    }

    /**
     * source is one of ContentInfo's SOURCE_ constants; the flags, link and extras setters apply
     * to this builder.
     */
    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void setTrackStateOff(TrackChangeEvent.Builder builder) {
        // The off and on setters pick between the two track states; the last one called before
        // build wins.
        builder.setTrackState(TrackChangeEvent.TRACK_STATE_OFF);
    }

    public static void setTrackStateOn(TrackChangeEvent.Builder builder) {
        builder.setTrackState(TrackChangeEvent.TRACK_STATE_ON);
    }

    public static void setVideoFrameRate(TrackChangeEvent.Builder builder, float frameRate) {
        builder.setVideoFrameRate(frameRate);
    }

    public static void setFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
