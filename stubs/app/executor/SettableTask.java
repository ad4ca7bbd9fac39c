// Stand-in for a settable future task.
package app.executor;

import app.future.BaseFuture;

public class SettableTask extends BaseFuture {
}
