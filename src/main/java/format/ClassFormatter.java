/*
 * Formats a ClassWindow's start and end minutes as a clock-time range.
 */
package format;

import app.classroom.network.ClassroomSupport;

import app.classroom.network.ClassWindow;

import kotlin.jvm.functions.Function1;

/** Formats a class window as "HH:MM-HH:MM". */
public final class ClassFormatter implements Function1<Object, CharSequence> {
    public final int kind;

    public ClassFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Object window) {
        ClassWindow w = (ClassWindow) window;
        // A window from 480 to 545 minutes gives "08:00-09:05"; an argument that is not a
        // ClassWindow fails the cast.
        return ClassroomSupport.formatMinutes(w.startMin) + "-" + ClassroomSupport.formatMinutes(w.endMin);
    }
}
