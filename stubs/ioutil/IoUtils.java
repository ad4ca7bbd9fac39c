// Stand-in for IO utilities: closes without throwing.
package ioutil;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }
}
