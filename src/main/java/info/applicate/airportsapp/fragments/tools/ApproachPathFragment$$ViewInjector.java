/*
 * Binds the fragment's required results_container view, found in the given source, to its
 * resultsContainer list field. reset nulls that field again so the fragment no longer holds the
 * list view.
 */
package info.applicate.airportsapp.fragments.tools;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class ApproachPathFragment$$ViewInjector<T extends info.applicate.airportsapp.fragments.tools.ApproachPathFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.results_container, "field 'resultsContainer'");
    target.resultsContainer = finder.castView(view, R.id.results_container, "field 'resultsContainer'");
  }

  @Override public void reset(T target) {
    target.resultsContainer = null;
  }
}
