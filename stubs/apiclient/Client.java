// Stand-in for an API client: counts refreshes and holds its connection client.
package apiclient;

import com.google.android.gms.common.internal.BaseGmsClient;

public class Client {
    public BaseGmsClient apiClient;
    public int refreshCount;

    public void refresh() {
        refreshCount++;
    }
}
