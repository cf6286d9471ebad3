/*
 * Event object carrying one isRefreshing flag, which the constructor sets and never changes.
 */
package info.applicate.airportsapp.data.otto.events;

public class DbxIsRefreshingEvent {

    public final boolean isRefreshing;

    public DbxIsRefreshingEvent(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }
}
