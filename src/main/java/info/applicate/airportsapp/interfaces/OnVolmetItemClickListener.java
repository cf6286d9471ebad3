/*
 * Callback receiving the VOLMET whose list item was clicked.
 */
package info.applicate.airportsapp.interfaces;

import info.applicate.airportsapp.models.VOLMET;

public interface OnVolmetItemClickListener {
    void onVolmetItemClicked(VOLMET volmet);
}
