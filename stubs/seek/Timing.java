// Stand-in for stream timing: sample rate and total sample count.
package seek;

public class Timing {
    public long sampleRate, totalSamples;
}
