// Stand-in for timestamped metadata handed to listeners.
package cues;

public class Stamped {
}
