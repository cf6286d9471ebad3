/*
 * Event object carrying one error string, fixed once constructed.
 */
package info.applicate.airportsapp.data.otto.events;

public class GeneralErrorEvent {
    public final String error;

    public GeneralErrorEvent(String error) {
        this.error = error;
    }
}
