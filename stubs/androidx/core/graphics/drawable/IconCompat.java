// Stand-in for androidx IconCompat: an icon that holds a resource package and id.
package androidx.core.graphics.drawable;

import android.content.Context;

public class IconCompat {
    public final String resPackage;
    public final int resId;

    private IconCompat(String resPackage, int resId) {
        this.resPackage = resPackage;
        this.resId = resId;
    }

    public static IconCompat createWithResource(Context context, String resPackage, int resId) {
        return new IconCompat(resPackage, resId);
    }
}
