/*
 * Binds the seven views of the temperature correction layout to the fragment's fields by resource
 * id, and reset sets every one of them back to null.
 */
package info.applicate.airportsapp.fragments.tools;

import android.view.View;

import butterknife.ButterKnife;

public class TempCorrectionFragment$$ViewInjector<T extends info.applicate.airportsapp.fragments.tools.TempCorrectionFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required: findRequiredView fails if the id is absent from source, and castView
   * fails if the view cannot be assigned to the field's type. The quoted field name only labels
   * which binding failed in the resulting error.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.temperatureEditText = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.temperature, "field 'temperatureEditText'"), info.applicate.airportsapp.R.id.temperature, "field 'temperatureEditText'");
    target.heightEditText = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.height, "field 'heightEditText'"), info.applicate.airportsapp.R.id.height, "field 'heightEditText'");
    target.heightUnitTextView = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.height_unit, "field 'heightUnitTextView'"), info.applicate.airportsapp.R.id.height_unit, "field 'heightUnitTextView'");
    target.minSignTextView = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.min_sign, "field 'minSignTextView'"), info.applicate.airportsapp.R.id.min_sign, "field 'minSignTextView'");
    target.resultsView = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.results, "field 'resultsView'"), info.applicate.airportsapp.R.id.results, "field 'resultsView'");
    target.leftColumn = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.left_column_results, "field 'leftColumn'"), info.applicate.airportsapp.R.id.left_column_results, "field 'leftColumn'");
    target.rightColumn = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.right_column_results, "field 'rightColumn'"), info.applicate.airportsapp.R.id.right_column_results, "field 'rightColumn'");
  }

  /**
   * Nulls the same seven fields in the order they were bound; the fragment must not touch them
   * afterwards until inject runs again.
   */
  @Override public void reset(T target) {
    target.temperatureEditText = null;
    target.heightEditText = null;
    target.heightUnitTextView = null;
    target.minSignTextView = null;
    target.resultsView = null;
    target.leftColumn = null;
    target.rightColumn = null;
  }
}
