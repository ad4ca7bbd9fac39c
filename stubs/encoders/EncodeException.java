// Stand-in for the encoder failure raised when a value cannot be encoded.
package encoders;

public class EncodeException extends RuntimeException {
    public EncodeException(String message) {
        super(message);
    }
}
