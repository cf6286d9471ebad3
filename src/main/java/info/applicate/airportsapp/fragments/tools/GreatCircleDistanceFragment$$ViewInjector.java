/*
 * Binds the eight view fields of a GreatCircleDistanceFragment to views found by resource id in
 * the given source, and clears those fields again. inject looks up each required view and casts it
 * to the field's type. reset sets the same fields back to null. inject has to run against a view
 * tree that already holds every listed id, so the fragment calls it only after inflating its
 * layout.
 */
package info.applicate.airportsapp.fragments.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class GreatCircleDistanceFragment$$ViewInjector<T extends GreatCircleDistanceFragment>
        implements ButterKnife.Injector<T> {
    /**
     * Each lookup is paired with a cast for the same id. The quoted string names the target field
     * and is used only in the error raised when the view is missing or has the wrong type. A
     * layout lacking any of these ids therefore fails here, not later on first use.
     */
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.departure, "field 'mDepartureEditText'");
        target.mDepartureEditText = finder.castView(view, R.id.departure, "field 'mDepartureEditText'");
        view = finder.findRequiredView(source, R.id.destination, "field 'mDestinationEditText'");
        target.mDestinationEditText = finder.castView(view, R.id.destination, "field 'mDestinationEditText'");
        view = finder.findRequiredView(source, R.id.label_departure, "field 'mDepartureTextView'");
        target.mDepartureTextView = finder.castView(view, R.id.label_departure, "field 'mDepartureTextView'");
        view = finder.findRequiredView(source, R.id.label_destination, "field 'mDestinationTextView'");
        target.mDestinationTextView = finder.castView(view, R.id.label_destination, "field 'mDestinationTextView'");
        view = finder.findRequiredView(source, R.id.great_circle_distance, "field 'mGreatCircleDistanceTextView'");
        target.mGreatCircleDistanceTextView = finder.castView(view, R.id.great_circle_distance, "field 'mGreatCircleDistanceTextView'");
        view = finder.findRequiredView(source, R.id.initial_true_track, "field 'mInitialTrueTrackTextView'");
        target.mInitialTrueTrackTextView = finder.castView(view, R.id.initial_true_track, "field 'mInitialTrueTrackTextView'");
        view = finder.findRequiredView(source, R.id.footer, "field 'mFooterTextView'");
        target.mFooterTextView = finder.castView(view, R.id.footer, "field 'mFooterTextView'");
        view = finder.findRequiredView(source, R.id.results, "field 'mResultView'");
        target.mResultView = finder.castView(view, R.id.results, "field 'mResultView'");
    }

    /**
     * Nulls exactly the fields inject assigned, so the target keeps no references to views from a
     * layout that is gone.
     */
    @Override
    public void reset(T target) {
        target.mDepartureEditText = null;
        target.mDestinationEditText = null;
        target.mDepartureTextView = null;
        target.mDestinationTextView = null;
        target.mGreatCircleDistanceTextView = null;
        target.mInitialTrueTrackTextView = null;
        target.mFooterTextView = null;
        target.mResultView = null;
    }
}
