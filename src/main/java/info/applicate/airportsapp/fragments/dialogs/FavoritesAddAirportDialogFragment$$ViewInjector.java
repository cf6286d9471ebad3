/*
 * Binds the add-airport dialog's list, empty-message text and toolbar to the fragment's fields by
 * id. inject looks each view up in the source and casts it to the field's type, using the quoted
 * field name in the failure message when a view is missing; reset sets the same three fields back
 * to null.
 */
package info.applicate.airportsapp.fragments.dialogs;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class FavoritesAddAirportDialogFragment$$ViewInjector<T extends info.applicate.airportsapp.fragments.dialogs.FavoritesAddAirportDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.favorites_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.favorites_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.favorites_alert_empty, "field 'mAlertTextView'");
    target.mAlertTextView = finder.castView(view, R.id.favorites_alert_empty, "field 'mAlertTextView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mAlertTextView = null;
    target.mToolBar = null;
  }
}
