// Stand-in for the transport's JSON data encoder: holds its configuration.
package json;

public class DataEncoder {
    public final EncoderConfig config;

    public DataEncoder(EncoderConfig config) {
        this.config = config;
    }
}
