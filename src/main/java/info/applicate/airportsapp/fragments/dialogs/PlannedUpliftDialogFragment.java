/*
 * Shows a dialog for editing the fuel settings kept in AirportsUserSettings: a specific gravity
 * and the chosen volume and weight units. onCreateDialog fills the controls from the saved values.
 * The positive button writes them back and reports to the target fragment, and the negative button
 * just dismisses.
 */
package info.applicate.airportsapp.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.fragments.BaseFragment;

public class PlannedUpliftDialogFragment extends BaseFragment {

	@InjectView(R.id.specific_gravity)
	EditText specificGravity;

	@InjectView(R.id.volume_unit_spinner)
	Spinner volumeUnitSpinner;

	@InjectView(R.id.weight_unit_spinner)
	Spinner weightUnitSpinner;

	@InjectView(R.id.btn_positive)
	Button positiveButton;

	@InjectView(R.id.btn_negative)
	Button negativeButton;

	@InjectView(R.id.toolbar)
	Toolbar mToolBar;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View oView = inflater.inflate(R.layout.fragment_tools_planned_uplift, null);
		ButterKnife.inject(this, oView);
		mToolBar.setTitle(getString(R.string.tool_fuel_settings));

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Specific gravity is stored as the raw field text, unparsed, while each unit is
				// stored as the spinner's position index.
				AirportsUserSettings.setFuelSpecificGravitiy(getActivity(), specificGravity.getText().toString());
				AirportsUserSettings.setFuelVolume(getActivity(), volumeUnitSpinner.getSelectedItemPosition());
				AirportsUserSettings.setFuelWeight(getActivity(), weightUnitSpinner.getSelectedItemPosition());
				Intent intent = new Intent();
				intent.putExtra("finish", "finished");
				// Reports with RESULT_CANCELED plus a "finish" extra of "finished"; the target
				// fragment and request code come from setTargetFragment by the caller, and without
				// one getTargetFragment returns null.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
				PlannedUpliftDialogFragment.this.dismiss();
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {PlannedUpliftDialogFragment.this.dismiss();}
		});

		// Stored unit positions index these string arrays, so a saved unit means the entry at that
		// index; reordering an array changes what stored values mean.
		ArrayAdapter<CharSequence> weightAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.pref_fuel_weight_entries, android.R.layout.simple_spinner_item);
		weightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<CharSequence> volumeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.pref_fuel_volume_entries, android.R.layout.simple_spinner_item);
		volumeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		volumeUnitSpinner.setAdapter(volumeAdapter);
		// Set after the adapter, since a selection needs the adapter's items.
		volumeUnitSpinner.setSelection(AirportsUserSettings.getFuelVolume(getActivity()));
		weightUnitSpinner.setAdapter(weightAdapter);
		weightUnitSpinner.setSelection(AirportsUserSettings.getFuelWeight(getActivity()));

		specificGravity.setText(String.valueOf(AirportsUserSettings.getFuelSpecificGravitiy(getActivity())));

		Dialog dialog = new Dialog(getActivity());
		// Requested before setContentView, as Android requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(oView);
		return dialog;
	}
}
