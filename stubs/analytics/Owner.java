// Stand-in for the analytics owner: holds the batch it owns.
package analytics;

public class Owner {
    public media.Batch batch;
}
