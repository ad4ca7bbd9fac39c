// Stand-in for a cursor-to-list mapper; kind 20 reads transport contexts.
package mappers;

import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import transport.TransportContext;

public class ListRowMapper implements Function<Cursor, Object> {
    public ListRowMapper(int kind) {
    }

    @Override
    public Object apply(Cursor c) {
        List<TransportContext> list = new ArrayList<>();
        while (c.moveToNext()) list.add(new TransportContext(c.getLong(0), c.getString(1), c.getInt(2), c.getString(3)));
        return list;
    }
}
