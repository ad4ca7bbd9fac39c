package app.classroom.network;

/** Where now lies against an SSID's class windows; UNKNOWN without a usable schedule. */
public enum WindowState { INSIDE, OUTSIDE, UNKNOWN }
