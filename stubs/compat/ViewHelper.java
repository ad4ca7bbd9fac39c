// Stand-in for ViewCompat's shared view map.
package compat;

import java.util.WeakHashMap;

public class ViewHelper {
    public static WeakHashMap viewMap = new WeakHashMap<>();
}
