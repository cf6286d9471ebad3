/*
 * Event object that carries one Airport, held in a final field set by the constructor.
 */
package info.applicate.airportsapp.data.otto.events;

import info.applicate.airportsapp.models.Airport;

public class AirportAvailableEvent {
    public final Airport airport;

    public AirportAvailableEvent(Airport airport) {
        this.airport = airport;
    }
}
