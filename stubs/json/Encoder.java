// Stand-in for an object/value encoder: writes one value through the context.
package json;

public interface Encoder {
    void encode(Object value, JsonEncoderContext context) throws java.io.IOException;
}
