/*
 * Forwards single calls to platform APIs for SDK extension versions, accessibility collection
 * metadata, window insets and system bar appearance. No state is kept and no method depends on
 * another. Each method passes its arguments straight through, adding only the fixed counts, spans
 * and masks shown. The accessibility factories describe a list as either one column of rows or one
 * row of columns, and the item factories place one cell in that grid.
 */
package app.util;

import android.graphics.Insets;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static wrappers around newer platform view, insets and accessibility APIs.
 */
public abstract class AccessibilityCompat {
    /** SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R). */
    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }

    /** AccessibilityNodeInfo.CollectionInfo(rowCount, 1, false). */
    public static AccessibilityNodeInfo.CollectionInfo newCollectionInfo(int rowCount) {
        // Models the list as rowCount rows in a single column, marked non-hierarchical; items
        // built with newCollectionItemInfo fit this shape because they always sit in column 0.
        return new AccessibilityNodeInfo.CollectionInfo(rowCount, 1, false);
    }

    /** AccessibilityNodeInfo.CollectionItemInfo(rowIndex, 1, 0, 1, heading). */
    public static AccessibilityNodeInfo.CollectionItemInfo newCollectionItemInfo(int rowIndex, boolean heading) {
        // Each item spans one row and one column at (rowIndex, 0); heading marks that row as a
        // section heading for accessibility services.
        return new AccessibilityNodeInfo.CollectionItemInfo(rowIndex, 1, 0, 1, heading);
    }

    /** View#setWindowInsetsAnimationCallback(null). */
    public static void clearInsetsAnimationCallback(View view) {
        view.setWindowInsetsAnimationCallback(null);
    }

    /** WindowInsets.Builder#setInsets(int, Insets). */
    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    /** WindowInsetsController#setSystemBarsAppearance(0, mask). */
    public static void clearSystemBarsAppearance(WindowInsetsController wic, int mask) {
        // An appearance of 0 combined with a mask clears exactly the masked appearance bits and
        // leaves the others unchanged.
        wic.setSystemBarsAppearance(0, mask);
    }

    /** AccessibilityNodeInfo.CollectionInfo(1, columnCount, false). */
    public static AccessibilityNodeInfo.CollectionInfo newSingleRowCollectionInfo(int columnCount) {
        // Horizontal counterpart: one row of columnCount columns, matched by
        // newCollectionItemInfoColumn for its items.
        return new AccessibilityNodeInfo.CollectionInfo(1, columnCount, false);
    }

    /** AccessibilityNodeInfo.CollectionItemInfo(0, 1, columnIndex, 1, heading). */
    public static AccessibilityNodeInfo.CollectionItemInfo newCollectionItemInfoColumn(int columnIndex, boolean heading) {
        // The row index is fixed at 0, so these items only fit collections built with
        // newSingleRowCollectionInfo.
        return new AccessibilityNodeInfo.CollectionItemInfo(0, 1, columnIndex, 1, heading);
    }

    /** WindowInsetsController#setSystemBarsAppearance(appearance, 16). */
    public static void setLightNavigationBars(WindowInsetsController wic, int appearance) {
        wic.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    /** WindowInsetsController#setSystemBarsAppearance(appearance, 8). */
    public static void setLightStatusBar(WindowInsetsController wic, int appearance) {
        wic.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
