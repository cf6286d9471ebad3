package info.applicate.airportsapp.models;

/**
 * AirportReport which contains weather and notam reports.
 */
public class AirportReport {
    public String airportId;
    public String airportShortId;
    public WeatherReport weatherReport;
    public NOTAMReport notamReport;
}
