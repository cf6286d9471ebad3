/*
 * Binds the fragment's list view to the platform list id when views are injected, and sets that
 * field back to null on reset so the fragment no longer holds the view.
 */
package info.applicate.airportsapp.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class VolmetListFragment$$ViewInjector<T extends VolmetListFragment>
  implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
