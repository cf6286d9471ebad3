/*
 * Binds the group-name TextView and the FavoriteColorView of a favorite-group row to a
 * FavoriteGroupHolder, and reset sets both fields back to null.
 */
package info.applicate.airportsapp.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.views.FavoriteColorView;

public class FavoriteGroupArrayAdapter$FavoriteGroupHolder$$ViewInjector<T extends FavoriteGroupArrayAdapter.FavoriteGroupHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // This is a required lookup: if the id is missing, the finder fails with a message naming
        // the field, so the row layout must contain both views.
        view = finder.findRequiredView(source, R.id.favorite_group_name, "field 'mFavoriteGroupName'");
        target.mFavoriteGroupName = finder.castView(view, R.id.favorite_group_name, "field 'mFavoriteGroupName'");
        view = finder.findRequiredView(source, R.id.favorite_color_view, "field 'mFavoriteColorView'");
        target.mFavoriteColorView = finder.castView(view, R.id.favorite_color_view, "field 'mFavoriteColorView'");
    }

    @Override public void reset(T target) {
        target.mFavoriteGroupName = null;
        target.mFavoriteColorView = null;
    }
}
