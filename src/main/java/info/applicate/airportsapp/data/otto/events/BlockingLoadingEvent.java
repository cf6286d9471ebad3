/*
 * Event object whose only value is the isFinished flag, fixed when constructed.
 */
package info.applicate.airportsapp.data.otto.events;

public class BlockingLoadingEvent {
    public final boolean isFinished;

    public BlockingLoadingEvent(boolean isFinished) {
        this.isFinished = isFinished;
    }
}
