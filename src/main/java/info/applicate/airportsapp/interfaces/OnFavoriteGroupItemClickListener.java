/*
 * Callback receiving the FavoriteGroup whose list item was clicked.
 */
package info.applicate.airportsapp.interfaces;

import info.applicate.airportsapp.models.FavoriteGroup;

public interface OnFavoriteGroupItemClickListener {
    void onFavoriteGroupItemClick(FavoriteGroup favoriteGroup);
}
