// Stand-in for an HLS session: its tracker maps playlist URIs to playlist bundles.
package app.streaming;

import android.net.Uri;

import app.playlist.PlaylistBundle;

import java.util.HashMap;
import java.util.Map;

public class StreamSession {
    public static class Tracker {
        public final Map<Uri, PlaylistBundle> bundles = new HashMap<>();
    }

    public final Tracker tracker = new Tracker();
}
