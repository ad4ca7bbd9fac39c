// Stand-in for a reference-counted wake lock: held while its count is positive.
package wakelock;

public class WakeLockHolder {
    public final Object lock = new Object();
    public String tag;
    public int refCount;

    public boolean isHeld() {
        synchronized (lock) {
            return refCount > 0;
        }
    }

    public void release() {
        synchronized (lock) {
            // Releasing at a count of zero does nothing here, while Android's reference-counted
            // WakeLock throws when it is released more times than it was acquired.
            if (refCount > 0) refCount--;
        }
    }

    public void forceRelease() {
        synchronized (lock) {
            refCount = 0;
        }
    }
}
