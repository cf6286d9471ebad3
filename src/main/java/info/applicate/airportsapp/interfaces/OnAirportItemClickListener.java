package info.applicate.airportsapp.interfaces;

public interface OnAirportItemClickListener {
    /**
     * Gives the clicked airport's id together with the page to open it on.
     */
    void onAirportItemClicked(int airportId, int pageId);
}
