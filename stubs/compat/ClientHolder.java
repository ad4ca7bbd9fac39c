// Stand-in for a holder of an API client.
package compat;

public class ClientHolder {
    public Object client;
}
