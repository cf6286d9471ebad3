/*
 * Delegate asked to show a popup anchored on the given view.
 */
package info.applicate.airportsapp.interfaces;

import android.view.View;

public interface PopupAdapterDelegate {
    void showPopUp(View v);
}
