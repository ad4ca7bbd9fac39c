// Stand-in for a posted renderer event: hands its value to the player's listener set under its kind.
package app.render;

public class EventTask implements Runnable {
    public final RendererEvents events;
    public final Object value;
    public final int kind;

    public EventTask(RendererEvents events, Object value, int kind) {
        this.events = events;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        events.listener.player.listeners.queueEvent(kind, value);
    }
}
