// Stand-in for a media source holder: holds its current timeline.
package app.player;

import app.media.MediaTimeline;

public class SourceHolder {
    public MediaTimeline timeline;
}
