/*
 * Shows the first-run disclaimer as a two-button alert. Accepting stores a positive disclaimer
 * answer in the user settings, marks the navigation drawer as already learned in the default
 * shared preferences, opens the Dropbox setup screen and then dismisses the dialog; cancelling
 * closes it and stores nothing.
 */
package info.applicate.airportsapp.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.SetUpDropBoxActivity;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.fragments.BaseFragment;

public class DisclaimerDialogFragment  extends BaseFragment{
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.alert_first_run_title));
            builder.setMessage(getResources().getString(R.string.alert_first_run_content))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.action_understand), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AirportsUserSettings.setDisclaimerAnswer(getActivity(), true);

                            // The drawer flag goes into the default shared preferences under its
                            // literal key; apply() updates the in-memory values at once and writes
                            // to disk in the background, so readers in the next screen already see
                            // true.
                            PreferenceManager.getDefaultSharedPreferences(getActivity())
                                    .edit().putBoolean("navigation_drawer_learned", true).apply();
                            //continue with the dropbox setup
                            getActivity().startActivity(new Intent(getActivity(), SetUpDropBoxActivity.class));
                            dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only cancels; neither preference is written, so the accept button is
                            // the only place this dialog records an answer.
                            dialog.cancel();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();

        }

}
