// Stand-in for a key-event responder that is told whether the event was handled.
package input;

public interface WifiRequest {
    void respond(boolean handled);
}
