// Stand-in for a font fetch callback that receives the loaded typeface.
package app.fonts;

import android.graphics.Typeface;

public interface FontCallback {
    void deliver(Typeface typeface);
}
