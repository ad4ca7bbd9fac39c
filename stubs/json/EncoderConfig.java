// Stand-in for a JSON encoder configuration: encoders by class, fallback, null handling.
package json;

import java.util.HashMap;
import java.util.Map;

public class EncoderConfig {
    public Map<Class<?>, Encoder> objectEncoders = new HashMap<>(), valueEncoders = new HashMap<>();
    public Encoder fallbackEncoder;
    public boolean ignoreNullValues;
}
