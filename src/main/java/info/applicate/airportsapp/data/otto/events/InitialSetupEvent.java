/*
 * Event object whose only value is the isFinished flag, set at construction.
 */
package info.applicate.airportsapp.data.otto.events;

public class InitialSetupEvent {
    public final boolean isFinished;

    public InitialSetupEvent(boolean isFinished) {
        this.isFinished = isFinished;
    }
}
