/*
 * Binds the four text views of an ApproachToolArrayAdapter row holder by id and sets them back to
 * null on reset. Every lookup is required, so each id must be present in the row layout, or inject
 * fails with a message naming the field.
 */
package info.applicate.airportsapp.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class ApproachToolArrayAdapter$ViewHolder$$ViewInjector<T extends ApproachToolArrayAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.result1, "field 'result1'");
    target.result1 = finder.castView(view, R.id.result1, "field 'result1'");
    view = finder.findRequiredView(source, R.id.result2, "field 'result2'");
    target.result2 = finder.castView(view, R.id.result2, "field 'result2'");
    view = finder.findRequiredView(source, R.id.approach_header, "field 'header'");
    target.header = finder.castView(view, R.id.approach_header, "field 'header'");
    view = finder.findRequiredView(source, R.id.approach_footer, "field 'footer'");
    target.footer = finder.castView(view, R.id.approach_footer, "field 'footer'");
  }

  /**
   * Clearing the fields lets the holder drop its references to the row views.
   */
  @Override public void reset(T target) {
    target.result1 = null;
    target.result2 = null;
    target.header = null;
    target.footer = null;
  }
}
