package b.a.a.d;

/**
 * The subscribing side of the event bus.
 */
public interface d_2 {
}
