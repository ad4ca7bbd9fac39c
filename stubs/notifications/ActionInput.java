// Stand-in for a notification remote input.
package notifications;

public class ActionInput {
}
