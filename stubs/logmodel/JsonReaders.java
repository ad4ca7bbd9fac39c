// Stand-in for the log response reader: reads nextRequestWaitMillis from a JSON body.
package logmodel;

import android.util.JsonReader;
import java.io.IOException;
import java.io.Reader;

public class JsonReaders {
    public static LogResponse parse(Reader body) throws IOException {
        JsonReader r = new JsonReader(body);
        long wait = 0;
        r.beginObject();
        while (r.hasNext()) {
            if (r.nextName().equals("nextRequestWaitMillis")) wait = r.nextLong();
            else r.skipValue();
        }
        r.endObject();
        return new LogResponse(wait);
    }
}
