// Stand-in for a JSON encoder context: writes values as JSON via the configured encoders.
package json;

import android.util.JsonWriter;
import encoders.EncodeException;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

public class JsonEncoderContext {
    public final JsonWriter jsonWriter;
    private final Map<Class<?>, Encoder> objectEncoders, valueEncoders;
    private final Encoder fallback;
    private final boolean ignoreNulls;

    public JsonEncoderContext(Writer writer, Map<Class<?>, Encoder> objectEncoders, Map<Class<?>, Encoder> valueEncoders, Encoder fallback, boolean ignoreNulls) {
        jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallback = fallback;
        this.ignoreNulls = ignoreNulls;
    }

    public JsonEncoderContext add(String name, Object value) throws IOException {
        if (value == null && ignoreNulls) return this;
        jsonWriter.name(name);
        return add(value);
    }

    public JsonEncoderContext add(Object value) throws IOException {
        if (value == null) jsonWriter.nullValue();
        else if (value instanceof Number n) jsonWriter.value(n);
        else if (value instanceof Boolean b) jsonWriter.value(b);
        else if (value instanceof CharSequence s) jsonWriter.value(s.toString());
        else if (value instanceof Collection<?> c) {
            jsonWriter.beginArray();
            for (Object o : c) add(o);
            jsonWriter.endArray();
        } else if (value instanceof Map<?, ?> m) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> e : m.entrySet()) add(String.valueOf(e.getKey()), e.getValue());
            jsonWriter.endObject();
        } else if (valueEncoders.containsKey(value.getClass())) valueEncoders.get(value.getClass()).encode(value, this);
        else {
            Encoder e = objectEncoders.getOrDefault(value.getClass(), fallback);
            if (e == null) throw new EncodeException("No encoder for " + value.getClass());
            jsonWriter.beginObject();
            e.encode(value, this);
            jsonWriter.endObject();
        }
        return this;
    }

    public void finish() throws IOException {
        jsonWriter.flush();
    }
}
