package app.classroom.network;

import app.util.UiUpdateRunnable;
import cr.escuela.asistencia_aula.MainActivity;
import h8.k_2;
import u8.p_2;
import w7.j;

public final class NetworkResultCallback implements p_2 {
    public final MainActivity activity;
    public final j result;

    public NetworkResultCallback(final MainActivity activity,final j result) {
        super();
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final Object j(Object o1, Object o2) {
        final String host = (String) o1;
        final int port = (int) o2;
        // Static read that makes sure MainActivity is initialised.
        final int i = MainActivity.staticInitMarker;
        UiUpdateRunnable uiUpdateRunnable = new UiUpdateRunnable(
                host,
                result,
                port
        );
        // The result is handed to the UI thread, so j may be called from any thread.
        activity.runOnUiThread(uiUpdateRunnable);
        return k_2.a;
    }
}
