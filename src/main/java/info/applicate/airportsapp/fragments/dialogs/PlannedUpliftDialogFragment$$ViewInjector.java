/*
 * Binds the six views of the fuel settings dialog's layout to the fields of
 * PlannedUpliftDialogFragment, and clears them again. inject finds each id under the source view
 * and casts it to the field's type, failing with an error naming the quoted field when an id is
 * missing or the view has another type. reset nulls the same six fields so no view outlives the
 * layout it came from.
 */
package info.applicate.airportsapp.fragments.dialogs;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class PlannedUpliftDialogFragment$$ViewInjector<T extends PlannedUpliftDialogFragment>
    implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.specific_gravity, "field 'specificGravity'");
        target.specificGravity = finder.castView(view, R.id.specific_gravity, "field 'specificGravity'");
        view = finder.findRequiredView(source, R.id.btn_positive, "field 'positiveButton'");
        target.positiveButton = finder.castView(view, R.id.btn_positive, "field 'positiveButton'");
        view = finder.findRequiredView(source, R.id.btn_negative, "field 'negativeButton'");
        target.negativeButton = finder.castView(view, R.id.btn_negative, "field 'negativeButton'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
        target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
        view = finder.findRequiredView(source, R.id.volume_unit_spinner, "field 'volumeUnitSpinner'");
        target.volumeUnitSpinner = finder.castView(view, R.id.volume_unit_spinner, "field 'volumeUnitSpinner'");
        view = finder.findRequiredView(source, R.id.weight_unit_spinner, "field 'weightUnitSpinner'");
        target.weightUnitSpinner = finder.castView(view, R.id.weight_unit_spinner, "field 'weightUnitSpinner'");
    }

    @Override
    public void reset(T target) {
        // Must clear exactly the fields inject set; a field added to one method needs adding to
        // the other.
        target.specificGravity = null;
        target.positiveButton = null;
        target.negativeButton = null;
        target.mToolBar = null;
        target.volumeUnitSpinner = null;
        target.weightUnitSpinner = null;
    }
}
