/*
 * Callback receiving a page request by type, with an instant-transaction flag.
 */
package info.applicate.airportsapp.interfaces;

public interface HandlePageRequestListener {
    void handlePageRequest(int type, Object request, boolean instantTransaction);
}
