/*
 * Marks each airport with the favorite groups that list its id, working off the UI thread and
 * handing the updated list to a listener. The caller sets the airports with setAirports, can cap
 * how many are processed with setMax, then executes the task with the group list as the first
 * parameter. The context and the listener are both held weakly, so the result is dropped if the
 * listener is gone or the task was cancelled.
 */
package info.applicate.airportsapp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.FavoriteGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListFavoritesForAirportsTask extends AsyncTask<ArrayList<FavoriteGroup>, Void, ArrayList<Airport>> {
    protected final WeakReference<Context> contextRef;
    protected final WeakReference<OnFavoritesForAirportsListed> onFavoritesForAirportsListedWeakReference;

    private ArrayList<Airport> airports;

    /**
     * Stays 0 until setAirports or setMax runs, and with 0 the loop stops before the first
     * airport; setAirports resets it to the full size, so call setMax afterwards.
     */
    protected int limit = 0;

    public ListFavoritesForAirportsTask(Context c, OnFavoritesForAirportsListed listener) {
        contextRef = new WeakReference<Context>(c);
        onFavoritesForAirportsListedWeakReference = new WeakReference<OnFavoritesForAirportsListed>(listener);
    }

    public void setAirports(ArrayList<Airport> airports) {
        this.airports = airports;
        this.limit = airports.size();
    }

    public void setMax(int max) {
        this.limit = max;
    }

    @Override
    protected ArrayList<Airport> doInBackground(ArrayList<FavoriteGroup>... params) {
        ArrayList<FavoriteGroup> favgroups = new ArrayList<FavoriteGroup>();
        ArrayList<Airport> airportList = new ArrayList<Airport>();

        try {
            favgroups.addAll(params[0]);
            // If setAirports was never called this throws, and the catch below returns the
            // still-empty list.
            airportList.addAll(this.airports);

            int i = 0;
            for (Airport airport : airportList) {
                // With the default limit of airports.size(), the check never trips; setMax(n) lets
                // indices 0 through n - 1 be processed, so n airports.
                if (i >= limit)
                    break;
                int j = airportList.indexOf(airport);
                // The list holds the caller's Airport objects, so their favorites are rebuilt in
                // place; airports past the limit keep their old favorites.
                airport.favorites.clear();
                boolean update = false;
                for (FavoriteGroup favgroup : favgroups) {
                    if (favgroup.getFavorites().contains(String.valueOf(airport.id))) {
                        // Groups whose color is exactly "#00000000" are not attached, even when
                        // they list the airport.
                        if (!favgroup.color.equals("#00000000")) {
                            airport.favorites.add(favgroup);
                            update = true;
                        }
                    }
                }

                if (update == true) {
                    airportList.set(j, airport);
                }
                i++;

            }
        } catch (Exception e) {
            // Do nothing, just return as-is instead of crashing
        }

        return airportList;

    }

    @Override
    protected void onPostExecute(ArrayList<Airport> airports) {
        super.onPostExecute(airports);

        if (airports != null) {
            if (onFavoritesForAirportsListedWeakReference.get() != null) {
                if (!isCancelled())
                    onFavoritesForAirportsListedWeakReference.get().onFavoritesForAirportsListed(airports);
            }
        }
    }

    public interface OnFavoritesForAirportsListed {
        public void onFavoritesForAirportsListed(ArrayList<Airport> airports);
    }

}
