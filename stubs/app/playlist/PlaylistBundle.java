// Stand-in for an HLS media playlist bundle: records each reload and load request.
package app.playlist;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PlaylistBundle {
    public boolean loadPending;
    public final List<Object> requests = new ArrayList<>();

    public void reload(boolean allowDeliveryDirectives) {
        requests.add(allowDeliveryDirectives);
    }

    public void load(Uri uri) {
        requests.add(uri);
    }
}
