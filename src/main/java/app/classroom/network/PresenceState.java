/*
 * Three-constant enum with no fields or methods; its ordinal order is as listed.
 */
package app.classroom.network;

public enum PresenceState {
    VISIBLE,
    ABSENT,
    UNKNOWN
}
