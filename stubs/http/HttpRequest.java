// Stand-in for a transport upload request: the URL, the log request and the API key.
package http;

import java.net.URL;

import logmodel.LogRequest;

public class HttpRequest {
    public final URL url;
    public final LogRequest logRequest;
    public final String apiKey;

    public HttpRequest(URL url, LogRequest logRequest, String apiKey) {
        this.url = url;
        this.logRequest = logRequest;
        this.apiKey = apiKey;
    }
}
