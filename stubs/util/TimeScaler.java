// Stand-in for a converter of a time value to another scale.
package util;

public interface TimeScaler {
    long convert(long j);
}
