/*
 * Event object carrying one AirportsUser, held in a final field set by the constructor.
 */
package info.applicate.airportsapp.data.otto.events;

import info.applicate.airportsapp.models.AirportsUser;

public class UserAvailableEvent {
    public final AirportsUser user;

    public UserAvailableEvent(AirportsUser user) {
        this.user = user;
    }
}
