// Stand-in for the reason an event was dropped; stored by ordinal.
package metrics;

public enum DropReason {
    MESSAGE_TOO_OLD
}
