// Stand-in for a data request description.
package source;

public class RequestSpec {
}
