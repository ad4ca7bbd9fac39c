// Stand-in for an audio renderer: holds its event dispatcher.
package app.render;

public class AudioOutputRenderer {
    public final RendererEvents events;

    public AudioOutputRenderer(RendererEvents events) {
        this.events = events;
    }
}
