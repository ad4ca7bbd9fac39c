// Stand-in for a stream segment: holds the URI of its playlist.
package app.streaming;

import android.net.Uri;

public class StreamSegment {
    public final Uri uri;

    public StreamSegment(Uri uri) {
        this.uri = uri;
    }
}
