/*
 * Delivers a discovery outcome to the result on the activity's UI thread. The outcome is a host
 * string, which may be null, and a port. The two arguments are wrapped in a UiUpdateRunnable.
 */
package app.classroom.network;

import app.util.UiUpdateRunnable;
import cr.escuela.asistencia_aula.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import results.MethodResult;

public final class NetworkResultCallback implements Function2 {
    public final MainActivity activity;
    public final MethodResult result;

    public NetworkResultCallback(final MainActivity activity,final MethodResult result) {
        super();
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        // o1 must be a String or null, and o2 a boxed Integer. A null o2 would fail on unboxing.
        // The listeners pass (null, 0) for no result.
        final String host = (String) o1;
        final int port = (int) o2;
        UiUpdateRunnable uiUpdateRunnable = new UiUpdateRunnable(
                host,
                result,
                port
        );
        // The result is handed to the UI thread, so invoke may be called from any thread.
        activity.runOnUiThread(uiUpdateRunnable);
        return Unit.INSTANCE;
    }
}
