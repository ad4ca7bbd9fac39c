// Stand-in for an API client: counts refreshes and holds its connection client.
package apiclient;

import com.google.android.gms.common.internal.a_2;

public class Client {
    public a_2 apiClient;
    public int refreshCount;

    public void refresh() {
        refreshCount++;
    }
}
