// Stand-in for the transport event store: a real SQLite database of events and drop counts.
package store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.function.Function;
import metrics.DropReason;

public class EventStore extends SQLiteOpenHelper {
    public interface Clock {
        long now();
    }

    public static class Config {
        public long maxAge;
    }

    public Clock clock;
    public Config eventConfig;

    public EventStore(Context context, String name, Clock clock, Config eventConfig) {
        super(context, name, null, 1);
        this.clock = clock;
        this.eventConfig = eventConfig;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)");
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[] {clock.now()});
    }

    /**
     * Upgrades do nothing in this stub, so a database file made with an older schema version keeps
     * its old tables and columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int from, int to) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public static <T> T readCursor(Cursor cursor, Function<Cursor, T> mapper) {
        try {
            return mapper.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public void recordDrop(int count, DropReason reason, String transportName) {
        Object[] key = {transportName, reason.ordinal()};
        SQLiteDatabase db = getDatabase();
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)", key);
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?", new Object[] {count, key[0], key[1]});
    }
}
