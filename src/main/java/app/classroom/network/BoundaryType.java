/*
 * Marks whether a boundary falls at a window's start minute or its end minute.
 */
package app.classroom.network;

public enum BoundaryType { START, END }
