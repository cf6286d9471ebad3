/*
 * Holds an error code, identifier and message; code 3 shows the stored message, while any other
 * code gets its text from AirportUtilities using the identifier.
 */
package info.applicate.airportsapp.models.helper;

import android.content.Context;

import info.applicate.airportsapp.utils.AirportUtilities;

public class AirportsError {

    public int errorCode;

    public String identifier = "";

    public String errorMessage = "";

    public String getErrorMessage(Context context) {

        return (errorCode != 3) ?
                AirportUtilities.getErrorMessageFromCode(errorCode, context, identifier) : errorMessage;
    }
}
