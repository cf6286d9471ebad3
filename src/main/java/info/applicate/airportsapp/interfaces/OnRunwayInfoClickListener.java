/*
 * Callbacks for clicks on a runway's info, notes and image.
 */
package info.applicate.airportsapp.interfaces;

public interface OnRunwayInfoClickListener {
    void onInfoClicked();
    void onNotesClicked();
    void onImageClicked();
}
