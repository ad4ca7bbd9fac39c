// Stand-in for the chunk encoder: encodes items and duration as UTF-8 text bytes.
package chunks;

public class Codec {
    public static byte[] encode(collect.Series items, long duration) {
        return (items + "@" + duration).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
