// Stand-in for the reply handed to a method handler; a results.MethodResult.
package channels;

public interface Reply {
}
