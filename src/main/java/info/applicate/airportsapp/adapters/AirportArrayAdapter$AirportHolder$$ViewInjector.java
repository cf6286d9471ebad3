/*
 * Binds the seven view fields of an AirportArrayAdapter row holder to views found by id in a
 * source, and clears them again. inject looks up each view through the Finder and casts it to the
 * field's type. reset sets every field back to null, so the holder no longer keeps the row's
 * views.
 */
package info.applicate.airportsapp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.views.FavoriteColorView;

public class AirportArrayAdapter$AirportHolder$$ViewInjector<T extends AirportArrayAdapter.AirportHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent, so each
    // of these six ids must exist in every row layout the adapter inflates.
    view = finder.findRequiredView(source, R.id.city, "field 'cityTextView'");
    target.cityTextView = finder.castView(view, R.id.city, "field 'cityTextView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.name, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.left_info, "field 'leftInfoTextView'");
    target.leftInfoTextView = finder.castView(view, R.id.left_info, "field 'leftInfoTextView'");
    view = finder.findRequiredView(source, R.id.right_info, "field 'rightInfoTextView'");
    target.rightInfoTextView = finder.castView(view, R.id.right_info, "field 'rightInfoTextView'");
    view = finder.findRequiredView(source, R.id.centerInfo, "field 'centerInfoTextView'");
    target.centerInfoTextView = finder.castView(view, R.id.centerInfo, "field 'centerInfoTextView'");
    view = finder.findRequiredView(source, R.id.favorite_color_view, "field 'favoriteColorView'");
    target.favoriteColorView = finder.castView(view, R.id.favorite_color_view, "field 'favoriteColorView'");
    // The overflow button is looked up as optional: a layout without it leaves overflowImageView
    // null instead of failing.
    view = finder.findOptionalView(source, R.id.btn_popup_overflow, null);
    target.overflowImageView = finder.castView(view, R.id.btn_popup_overflow, "field 'overflowImageView'");
  }

  @Override public void reset(T target) {
    target.cityTextView = null;
    target.nameTextView = null;
    target.leftInfoTextView = null;
    target.rightInfoTextView = null;
    target.centerInfoTextView = null;
    target.favoriteColorView = null;
    target.overflowImageView = null;
  }
}
