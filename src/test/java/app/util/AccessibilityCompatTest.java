/*
 * Checks the AccessibilityCompat factories by turning each built CollectionInfo or
 * CollectionItemInfo into a list string of its counts, indexes, spans and flags. A row-count
 * collection gets one column and a single-row one gets one row. Item infos set the unused index to
 * 0 and both spans to 1.
 */
package app.util;

import static app.util.AccessibilityCompat.*;
import static org.junit.Assert.*;

import android.view.accessibility.AccessibilityNodeInfo.*;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityCompatTest {
    static String s(CollectionInfo c) {
        return List.of(c.getRowCount(), c.getColumnCount(), c.isHierarchical()).toString();
    }

    static String s(CollectionItemInfo i) {
        return List.of(i.getRowIndex(), i.getRowSpan(), i.getColumnIndex(), i.getColumnSpan(), i.isHeading()).toString();
    }

    @Test
    public void buildsCollectionInfos() {
        assertEquals("[5, 1, false]", s(newCollectionInfo(5)));
        assertEquals("[1, 4, false]", s(newSingleRowCollectionInfo(4)));
        assertEquals("[3, 1, 0, 1, true]", s(newCollectionItemInfo(3, true)));
        assertEquals("[0, 1, 2, 1, false]", s(newCollectionItemInfoColumn(2, false)));
    }
}
