// Stand-in for a batched log request; its JSON form comes from the configured encoders.
package logmodel;

public class LogRequest {
}
