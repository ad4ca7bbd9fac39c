package format;

import android.support.v4.media.session.b_2;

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
        return b_2.s(w.startMin) + "-" + b_2.s(w.endMin);
    }
}
