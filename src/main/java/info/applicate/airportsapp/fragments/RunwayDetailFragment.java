/*
 * Shows the details of one runway passed in as a Parcelable argument. newInstance stores it in the
 * arguments bundle, and onCreateView reads it back each time the view is built. It then fills a
 * colour label, the surface text, the identifier, the dimensions and one text block per runway
 * end. endText builds each end's block from that end's identifier and coordinates, followed by one
 * line per approach.
 */
package info.applicate.airportsapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.models.Runway;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.views.RoundedColoredRect;

/**
 * One runway: surface, identifiers, dimensions, and per end its threshold and approaches.
 */
public class RunwayDetailFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by endText, so endText only works after onCreateView has found
     * a runway.
     */
    private Runway runway;

    public static RunwayDetailFragment newInstance(Runway runway) {
        RunwayDetailFragment fragment = new RunwayDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argRunway", runway);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_runway_detail, container, false);
        runway = getArguments().getParcelable("argRunway");
        // Without a runway argument, the inflated layout comes back with its texts unfilled and
        // endText is never reached.
        if (runway == null) return rootView;

        ((RoundedColoredRect) ButterKnife.findById(rootView, R.id.runway_label))
                .setColor(getResources().getColor(runway.getRunwayColorForSurfaceType()));
        ((TextView) ButterKnife.findById(rootView, R.id.runway_type)).setText(runway.getTextForSurfaceType());
        ((TextView) ButterKnife.findById(rootView, R.id.runway_identifier)).setText(runway.getIdentifier());
        ((TextView) ButterKnife.findById(rootView, R.id.runway_dimensions)).setText(
                AirportUtilities.runwayDimensionStringForLengthInFeet(getActivity(), runway.lenght, runway.width));
        ((TextView) ButterKnife.findById(rootView, R.id.runway_end_1)).setText(endText(0));
        ((TextView) ButterKnife.findById(rootView, R.id.runway_end_2)).setText(endText(1));
        return rootView;
    }

    private String endText(int position) {
        // Position 0 takes the first end's latitude and longitude; any other position takes the
        // second's. The latitude is passed with true and the longitude with false, each with its
        // own format pattern.
        String text = String.format("%s  %s %s", runway.getIdentifier(position),
                AirportUtilities.positionStringFromLatOrLong(position == 0 ? runway.latitude1 : runway.latitude2, true, "%s%02d %04.1f"),
                AirportUtilities.positionStringFromLatOrLong(position == 0 ? runway.longitude1 : runway.longitude2, false, "%s%03d %04.1f"));
        // Each approach type adds a line of the form name - description after the coordinates, so
        // an end with no approaches gives a one-line text.
        for (long type : runway.getApproaches(position)) {
            text += "\n" + runway.getNameForApproachType(type) + " - " + runway.getDescriptionForApproachType(type);
        }
        return text;
    }
}
