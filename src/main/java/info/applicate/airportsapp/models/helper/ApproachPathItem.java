/*
 * One point of an approach profile, pairing a distance with an altitude; units are not fixed here.
 */
package info.applicate.airportsapp.models.helper;

public class ApproachPathItem {

    public double distance;

    public double altitude;

    public ApproachPathItem() {
    }

    public ApproachPathItem(double distance, double altitude) {
        this.distance = distance;
        this.altitude = altitude;
    }
}
