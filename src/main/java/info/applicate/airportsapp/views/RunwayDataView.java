/*
 * A runway summary panel that hands the airport to a child RunwayView for drawing and shows the
 * runway count plus the identifier and dimensions of the longest runway. setAirport looks up the
 * child views and then refills them from the airport.
 */
package info.applicate.airportsapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.utils.AirportUtilities;

public class RunwayDataView extends RelativeLayout {

    private TextView longestView;
    private TextView countView;
    private TextView dimensionsView;
    private RunwayView runwayView;

    private Airport airport;

    private Boolean bound = false;

    public RunwayDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RunwayDataView(Context context) {
        this(context, null);
    }

    public RunwayDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAirport(Airport airport) {
        this.airport = airport;

        // Child lookups must come before updateViews, which uses all four views.
        if (!bound) findViews();
        updateViews();
    }

    private void findViews() {
        longestView = ButterKnife.findById(this, R.id.runway_longest);
        countView = ButterKnife.findById(this, R.id.runway_count);
        dimensionsView = ButterKnife.findById(this, R.id.runway_dimensions);
        runwayView = ButterKnife.findById(this, R.id.runway_draw);
    }

    private void updateViews() {
        runwayView.setAirport(airport);
        // Only counts above one get an "s": 1 gives "1 runway", 3 gives "3 runways", and 0 gives
        // "0 runway".
        countView.setText(String.format("%d runway%s", airport.runways.size(), airport.runways.size() > 1 ? "s" : ""));
        // getLongestRunway's result is dereferenced here and on the next line, so it must not be
        // null.
        longestView.setText(String.format("Longest: %s", airport.getLongestRunway().getIdentifier()));
        // Passes the longest runway's lenght and width fields, with the context, to
        // AirportUtilities to build the text.
        dimensionsView.setText(AirportUtilities.runwayDimensionStringForLengthInFeet(getContext(), airport.getLongestRunway().lenght, airport.getLongestRunway().width));
    }
}
