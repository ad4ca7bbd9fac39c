// Stand-in for the transport upload backend: holds read timeout and request encoder.
package backend;

public class UploadBackend {
    public int readTimeout;
    public json.DataEncoder encoder;
}
