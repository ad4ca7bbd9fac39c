// Stand-in for one track selection: renderer, group, track index, config and support flags.
package selection;

public class Selection {
    public final int renderer, index, flags;
    public final media.Window group;
    public final BatchConfig config;

    public Selection(int renderer, media.Window group, int index, BatchConfig config, int flags) {
        this.renderer = renderer;
        this.group = group;
        this.index = index;
        this.config = config;
        this.flags = flags;
    }
}
