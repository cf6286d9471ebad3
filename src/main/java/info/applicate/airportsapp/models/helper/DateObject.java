/*
 * Gson form of a timestamp, written as a class tag plus Data.
 */
package info.applicate.airportsapp.models.helper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DateObject {

    @Expose
    @SerializedName("^Class")
    public String mClass = "!Date";

    @Expose
    @SerializedName("Data")
    public long data;

    public DateObject() {
        // Stores seconds since the Unix epoch, not milliseconds; for example, 1500000000123 ms
        // becomes 1500000000.
        data = System.currentTimeMillis() / 1000;
    }

    public DateObject(long timestamp) {
        data = timestamp;
    }
}
