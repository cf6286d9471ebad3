/*
 * Contract for a document tied to an airport: id, title, text.
 */
package info.applicate.airportsapp.interfaces;

public interface AirportDocument {
    int getAirportId();
    String getTitle();
    String getText();
    int getId();
}
