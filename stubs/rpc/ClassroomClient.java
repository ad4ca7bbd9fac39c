// Stand-in for an RPC call: completes once, with a result or an error.
package rpc;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

public class ClassroomClient {
    public final CompletableFuture<Object> result = new CompletableFuture<>();

    public boolean trySetError(IOException e) {
        return result.completeExceptionally(e);
    }
}
