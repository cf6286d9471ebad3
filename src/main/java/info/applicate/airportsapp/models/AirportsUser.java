package info.applicate.airportsapp.models;

import java.io.Serializable;

/**
 * AirportsUser - model to store the user credentials temporary in Memory
 */
public class AirportsUser implements Serializable {
    public String id;
    public String name;
}
