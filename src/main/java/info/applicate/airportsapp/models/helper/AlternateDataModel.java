/*
 * Gson model of one airport's alternate list: the airport ids, plus a class tag and a modification
 * date that are written into the JSON.
 */
package info.applicate.airportsapp.models.helper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlternateDataModel implements Serializable {

    @SerializedName("^Class")
    public String mClass = "AlternateAirportList";

    @SerializedName("Airports")
    public int[] airports;

    @SerializedName("ModificationDate")
    public DateObject modificationDate;

    public AlternateDataModel(int[] airportList) {
        this.airports = airportList;
        // The date is stamped at creation, in seconds since the epoch.
        modificationDate = new DateObject();
    }
}
