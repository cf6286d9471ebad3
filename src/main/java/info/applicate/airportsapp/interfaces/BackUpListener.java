/*
 * Callbacks, one per backed-up data kind, signalling that its backup finished.
 */
package info.applicate.airportsapp.interfaces;

public interface BackUpListener {
    void onNotesBackUpFinished();
    void onFavoritesBackUpFinished();
    void onVOLMETBackUpFinished();
    void onAlternatesBackUpFinished();
}
