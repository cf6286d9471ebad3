package info.applicate.airportsapp.interfaces;

public interface OnAirportItemClickListener {
    /**
     * Gives the group id together with the index of the clicked item.
     */
    void onAirportItemClicked(int favoriteGroupId, int index);
}
