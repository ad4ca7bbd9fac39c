// Stand-in for the API client's owner type.
package apiclient;

public class Owner {
}
