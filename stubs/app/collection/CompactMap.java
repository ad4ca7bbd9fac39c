// Stand-in for a small array-backed map: a plain map with put/get.
package app.collection;

import java.util.HashMap;

public class CompactMap extends HashMap {
}
