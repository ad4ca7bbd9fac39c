/*
 * Packs many unrelated deferred jobs into one Runnable: kind chooses the job, and target is cast
 * to the type that job needs. Some kinds repeat themselves. The media poller, the classroom
 * heartbeat and the network watchdog post this same instance again on a Handler, and the fling
 * step posts it again on the next animation frame. Kind 10 loops in place until the idle pool is
 * empty. The other kinds do a single action, such as failing an RPC on timeout, dismissing a menu
 * or dialog, releasing a timed-out wake lock or flushing a worker under its lock.
 */
package app.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import apiclient.Client;
import apiclient.Owner;

import buffers.ErrorDetails;
import buffers.ErrorResult;

import cache.MonitorTask;

import com.google.android.gms.common.internal.BaseGmsClient;

import compat.ClientHolder;

import connection.PooledConnection;

import cr.escuela.asistencia_aula.ClassroomForegroundService;
import cr.escuela.asistencia_aula.MainActivity;

import fragments.DialogHost;
import fragments.FragmentNode;
import fragments.StateHost;

import holders.ParamHolder;

import ioutil.IoUtils;

import java.io.IOException;
import java.util.ArrayDeque;

import lifecycle.Logger;

import app.classroom.network.ClassroomNetworkMonitor;
import app.classroom.network.WifiMonitor;

import pool.IdlePool;

import rpc.ClassroomClient;
import rpc.Worker;
import rpc.WorkerHost;

import scrolling.FlingRunner;
import scrolling.ScrollState;

import tasks.Task;

import wakelock.WakeLockHolder;

import widgets.OverflowMenuPresenter;
import widgets.PopupListView;

public final class TaskRunner implements Runnable {
    public final int kind;
    /**
     * Its runtime type must match kind, or the cast in run throws ClassCastException.
     */
    public final Object target;

    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind at 5 and keeps lock as the target; owner is not stored.
     */
    public TaskRunner(Owner owner, ParamHolder lock) {
        this.kind = 5;
        this.target = lock;
    }

    /**
     * Used by kind 16. Under the holder's lock, a lock that is still held is logged and
     * force-released; if it is still held after that, refCount is set to 1 before one more
     * release().
     */
    private void releaseTimedOutWakeLock() {
        WakeLockHolder holder = (WakeLockHolder) this.target;
        synchronized (holder.lock) {
            if (holder.isHeld()) {
                Log.e("WakeLock", String.valueOf(holder.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                holder.forceRelease();
                if (holder.isHeld()) {
                    holder.refCount = 1;
                    holder.release();
                }
            }
        }
    }

    @Override
    public final void run() {
        // Only kind 6 uses this: it holds the leak type from detectLeak, or null when no leak is
        // found.
        String header = null;
        switch (kind) {
            case 0:
                // Each run reports a position change. It then posts itself again after 200 ms in
                // state 2, after 500 ms in state 3 while playing or 1000 ms when not playing. Any
                // other state, or a null player, stops the polling.
                MediaPoller poller = (MediaPoller) this.target;
                Handler handler = poller.handler;
                if (poller.player != null) {
                    if (poller.player.getPosition() != poller.lastPosition) {
                        poller.onPositionChanged();
                    }
                    int i = poller.player.getState();
                    if (i != 2) {
                        if (i != 3) {
                            break;
                        }
                        if (poller.player.isPlaying()) {
                            handler.postDelayed(this, 500L);
                        } else {
                            handler.postDelayed(this, 1000L);
                        }
                    } else {
                        handler.postDelayed(this, 200L);
                    }
                }
                break;
            case 1:
                // Logs the missing response only when trySetError returns true.
                if (((ClassroomClient) this.target).trySetError(new IOException("TIMEOUT"))) {
                    Log.w("Rpc", "No response");
                }
                break;
            case 2:
                // One step of list auto-scrolling. Each step posts the next one on the animation
                // timer while animating stays set.
                FlingRunner flingRunner = (FlingRunner) this.target;
                PopupListView scrollingView = flingRunner.listView;
                ScrollState scrollState = flingRunner.scroller;
                if (flingRunner.animating) {
                    // On the first step after a reset, restarts the ramp timing from now with no
                    // stop time set.
                    if (flingRunner.needsReset) {
                        flingRunner.needsReset = false;
                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        scrollState.startTime = currentTime;
                        scrollState.stopTime = -1L;
                        scrollState.lastDeltaTime = currentTime;
                        scrollState.stopValue = 0.5F;
                    }
                    // Continues while no stop is set (stopTime <= 0) or the ramp-down window after
                    // stopTime has not yet passed, and shouldAnimate() agrees. Otherwise animating
                    // is cleared and no further step is posted.
                    if ((scrollState.stopTime <= 0L || AnimationUtils.currentAnimationTimeMillis() <= scrollState.stopTime + scrollState.rampDownDuration) && flingRunner.shouldAnimate()) {
                        // Sends a single synthetic ACTION_CANCEL so the list drops any touch
                        // gesture in progress before it is moved by code.
                        if (flingRunner.needsCancel) {
                            flingRunner.needsCancel = false;
                            long uptime = SystemClock.uptimeMillis();
                            MotionEvent motionEvent = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                            scrollingView.onTouchEvent(motionEvent);
                            motionEvent.recycle();
                        }
                        if (scrollState.lastDeltaTime != 0L) {
                            long currentTime = AnimationUtils.currentAnimationTimeMillis();
                            float progress = scrollState.getValueAt(currentTime);
                            // Maps progress p to 4p - 4p², which is 0 at p = 0 and p = 1 and peaks
                            // at 1 when p = 0.5; for example, p = 0.25 gives 1 - 0.25 = 0.75.
                            float normalized = progress * 4.0F + -4.0F * progress * progress;
                            long timePassed = currentTime - scrollState.lastDeltaTime;
                            scrollState.lastDeltaTime = currentTime;
                            // The distance grows with the time since the last step; for example,
                            // 16 ms at 0.75 with velocity 2 scrolls by (int) 24.0 = 24.
                            flingRunner.target.scrollListBy((int) (timePassed * normalized * scrollState.velocity));
                            scrollingView.postOnAnimation(this);
                        } else {
                            // A lastDeltaTime of 0 means the timing was never started, so this
                            // step scrolls nothing and is not posted again.
                            Logger.report("Cannot compute scroll delta before calling start()");
                        }
                    } else {
                        flingRunner.animating = false;
                    }
                }
                break;
            case 3:
                ((Client) this.target).refresh();
                break;
            case 4:
                // Disconnects the underlying API client with a reason string that starts with the
                // client's class name.
                BaseGmsClient apiClient = ((Client) ((ClientHolder) this.target).client).apiClient;
                apiClient.disconnect(apiClient.getClass().getName().concat(" disconnecting because it was signed out."));
                break;
            case 5:
                throw null;
            case 6:
                // The heartbeat runs every 60 s. While heartbeatPaused is set, the leak check,
                // broadcast and notification are skipped, but the heartbeat still reschedules.
                boolean paused = ClassroomForegroundService.heartbeatPaused;
                ClassroomForegroundService service = (ClassroomForegroundService) this.target;
                if (!paused) {
                    WifiMonitor connection = service.leakMonitor;
                    if (connection != null) {
                        // detectLeak returns the kind of outside connection found, or null. Only
                        // "cellular" and "wifi" get their own warning text below.
                        header = connection.detectLeak();
                    }

                    // Reports the current state to listeners inside the app.
                    String beaconStatus = header != null ? "heartbeat:leak:".concat(header) : "heartbeat:clean";
                    MainActivity.broadcastStatus(service, beaconStatus);
                    // While staleNetworkWarningShown is set, a leak posts no notification, but a
                    // clean heartbeat still cancels notification 3.
                    if (header != null && !ClassroomForegroundService.staleNetworkWarningShown) {
                        String warningBody;
                        if (header.equals("cellular")) {
                            warningBody = "Datos móviles activos -- desactivalos";
                        } else if (header.equals("wifi")) {
                            warningBody = "Conectado a otra red Wi-Fi -- desconectate de ella";
                        } else {
                            warningBody = "Conexión a internet externa detectada -- desconectala";
                        }

                        PendingIntent pendingIntent = service.createContentIntent();
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "classroom_alert");
                        builder.contentTitle = NotificationCompat.Builder.limitCharSequenceLength("Conexión externa detectada");
                        // The body always ends with the airplane-mode instruction added to the
                        // text chosen above.
                        builder.contentText = NotificationCompat.Builder.limitCharSequenceLength(warningBody.concat(" y activá el modo avión"));
                        builder.notification.icon = android.R.drawable.stat_notify_sync;
                        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                        builder.contentIntent = pendingIntent;
                        builder.priority = Notification.PRIORITY_HIGH;
                        builder.category = Notification.CATEGORY_ALARM;
                        // The full-screen intent reuses the content intent and is added only when
                        // areNotificationsEnabled() is true.
                        NotificationManagerCompat notificationManager = new NotificationManagerCompat(service);
                        if (notificationManager.areNotificationsEnabled()) {
                            builder.fullScreenIntent = pendingIntent;
                            builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
                        }

                        // Fixed id 3 makes each new alert replace the last one and lets the clean
                        // branch below cancel it.
                        service.getSystemService(NotificationManager.class).notify(3, builder.build());
                    } else if (header == null) {
                        service.getSystemService(NotificationManager.class).cancel(3);
                    }

                    service.handler.postDelayed(this, 60000L);
                } else {
                    service.handler.postDelayed(this, 60000L);
                }
                break;
            case 7:
                ClassroomNetworkMonitor monitor = (ClassroomNetworkMonitor) this.target;
                // Catches a network that disappeared without onLost. Null capabilities for the
                // remembered classroom network trigger onNetworkLost.
                if (!monitor.stopped && monitor.joined && (monitor.network != null)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) monitor.service.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager.getNetworkCapabilities(monitor.network) == null) {
                        Log.i("ClassroomNetworkMonitor", "health check: classroomNetwork=" + monitor.network + " is stale (onLost never fired for it) -- forcing recovery");
                        monitor.onNetworkLost();
                    }
                }
                // Reschedules every watchdogInterval whether or not the monitor is joined, until stopped
                // is set.
                if (!monitor.stopped) {
                    monitor.watchdogHandler.postDelayed(this, monitor.watchdogInterval);
                }
                break;
            case 8:
                PopupListView scrollingApi = (PopupListView) this.target;
                scrollingApi.pendingAction = null;
                scrollingApi.drawableStateChanged();
                break;
            case 9:
                ActionMenuView actionMenuView = ((Toolbar) this.target).menuView;
                // Either the menu view or its presenter may be absent, and then nothing is
                // dismissed.
                if (actionMenuView != null) {
                    OverflowMenuPresenter menuPresenter = actionMenuView.presenter;
                    if (menuPresenter != null) {
                        menuPresenter.dismiss();
                    }
                }
                break;
            case 10:
                // Closes the connection idle the longest once it expires, otherwise waits for the next one.
                while (true) {
                    IdlePool pool = (IdlePool) this.target;
                    long now = System.nanoTime();
                    long waitNanos;
                    // The labelled block sets waitNanos: a positive value means sleep that long, 0
                    // means scan again at once after an eviction, and -1 means stop the cleanup
                    // loop.
                    compute: {
                        PooledConnection longestIdleConnection;
                        synchronized (pool) {
                            // Starting at Long.MIN_VALUE makes the first idle connection always
                            // the longest so far.
                            long longestIdleDuration = Long.MIN_VALUE;
                            int idleCount = 0;
                            int inUseCount = 0;
                            longestIdleConnection = null;
                            for (PooledConnection currentConnection : (ArrayDeque<PooledConnection>) pool.connections) {
                                // Connections with active uses count as in use and are never
                                // chosen for eviction.
                                if (pool.activeUseCount(currentConnection, now) > 0) {
                                    inUseCount++;
                                    continue;
                                }
                                idleCount++;
                                long idleDuration = now - currentConnection.idleAtNanos;
                                if (idleDuration > longestIdleDuration) {
                                    longestIdleDuration = idleDuration;
                                    longestIdleConnection = currentConnection;
                                }
                            }
                            waitNanos = pool.keepAliveNanos;
                            // Evicts when the longest idle time reaches keepAliveNanos or there
                            // are more idle connections than maxIdleConnections. Otherwise it
                            // waits out the rest of the keep-alive; for example, a keep-alive of
                            // 300 s with the longest idle at 120 s waits 180 s.
                            if (longestIdleDuration < waitNanos && idleCount <= pool.maxIdleConnections) {
                                if (idleCount > 0) {
                                    waitNanos -= longestIdleDuration;
                                    break compute;
                                }
                                // With only in-use connections, waits one full keep-alive period
                                // before checking again.
                                if (inUseCount > 0) {
                                    break compute;
                                }
                                // The pool is empty: cleanupRunning is cleared while the lock is
                                // still held, so a later add can see it and start cleanup again.
                                pool.cleanupRunning = false;
                                waitNanos = -1L;
                                break compute;
                            }
                            // The connection is removed from the deque under the lock, but its
                            // socket is closed after the lock is released.
                            pool.connections.remove(longestIdleConnection);
                        }
                        IoUtils.closeQuietly(longestIdleConnection.socket);
                        waitNanos = 0L;
                    }
                    if (waitNanos == -1L) {
                        return;
                    }
                    if (waitNanos > 0L) {
                        // Splits the wait into the two arguments of Object.wait(millis, nanos);
                        // for example, 1,500,000,123 ns becomes 1500 ms and 123 ns.
                        long waitMillis = waitNanos / 1000000L;
                        long remainderNanos = waitNanos - 1000000L * waitMillis;
                        synchronized (pool) {
                            try {
                                pool.wait(waitMillis, (int) remainderNanos);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                }
            case 11:
                MonitorTask stream = (MonitorTask) this.target;
                // Holds the stream's monitor for the whole step and does nothing unless the stream
                // is initialized and not closed.
                synchronized (stream) {
                    MonitorTask recordedStream = (MonitorTask) this.target;
                    if (!recordedStream.initialized || recordedStream.closed) {
                        break;
                    }
                    try {
                        // A failed flush only sets trimFailed; the commit below is still
                        // attempted.
                        recordedStream.flush();
                    } catch (IOException ignored) {
                        stream.trimFailed = true;
                    }
                    try {
                        if (stream.hasPending()) {
                            stream.commit();
                            // pendingCount is reset only after commit returns without an
                            // exception.
                            stream.pendingCount = 0;
                        }
                    } catch (IOException exception) {
                        MonitorTask failingStream = (MonitorTask) this.target;
                        // A failed commit sets rebuildFailed and replaces output with an
                        // ErrorResult that wraps new ErrorDetails.
                        failingStream.rebuildFailed = true;
                        ErrorDetails errorDetails = new ErrorDetails();
                        failingStream.output = new ErrorResult(errorDetails);
                    }
                }
                break;
            case 12:
                DialogHost dialog = (DialogHost) this.target;
                // Passes the host's own dialog to its dismiss listener, so the listener must be
                // set before this runs.
                dialog.dismissListener.onDismiss(dialog.dialog);
                break;
            case 13:
                FragmentNode fragment = (FragmentNode) this.target;
                if (fragment.pendingState != null) {
                    fragment.ensureState();
                }
                break;
            case 14:
                ((StateHost) this.target).setVisible(true);
                break;
            case 15:
                ((Task) this.target).execute();
                break;
            case 16:
                releaseTimedOutWakeLock();
                break;
            default:
                // Every kind not matched above ends here, so target must be a WorkerHost; its
                // worker is flushed while holding workerHost.lock.
                WorkerHost workerHost = (WorkerHost) this.target;
                synchronized (workerHost.lock) {
                    ((Worker) workerHost.worker).flush();
                }
                break;
        }
    }
}
