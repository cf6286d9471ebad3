package info.applicate.airportsapp;

/** Permissions that this package declares. */
public final class Manifest {
  public static final class permission {
    /**
     * Permission string named after the application id, so it stays unique to this package.
     */
    public static final String MAPS_RECEIVE="info.applicate.airportsapp.maps.permission.MAPS_RECEIVE";
  }
}
