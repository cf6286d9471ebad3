/*
 * Event object carrying one showScreen flag, which the constructor sets and never changes.
 */
package info.applicate.airportsapp.data.otto.events;

public class UserNeedsLoginScreenEvent {
    public final boolean showScreen;

    public UserNeedsLoginScreenEvent(boolean showScreen) {
        this.showScreen = showScreen;
    }
}
