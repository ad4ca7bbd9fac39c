// Stand-in for track selection parameters.
package selection;

public class BatchConfig {
}
