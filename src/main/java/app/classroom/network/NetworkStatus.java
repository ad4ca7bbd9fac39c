/*
 * Three-constant enum with no fields or methods.
 */
package app.classroom.network;

public enum NetworkStatus
{
    WIFI_OFF, WRONG_NETWORK, OK
}
