/*
 * Shows a dialog for writing a new note for an airport or editing an existing note, and saves it
 * through the notes content provider. The factory method used decides the mode by which parcelable
 * it stores in the arguments. onCreate reads them into note or airport and the editing flag, and
 * onCreateDialog, persistNote and onClick then branch on that flag. Saving trims both fields,
 * inserts or updates the row, records a new note's id in the airport's saved note order, and
 * closes the dialog.
 */
package info.applicate.airportsapp.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.fragments.BaseFragment;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.Note;

import java.util.ArrayList;

public class NotesAddNoteFragment extends BaseFragment implements View.OnClickListener{

	@InjectView(R.id.note_title)
	EditText editTextTitle;
	@InjectView(R.id.note_text)
	EditText editTextText;
	@InjectView(R.id.btn_positive)
	Button positiveButton;
	@InjectView(R.id.btn_negative)
	Button negativeButton;
	@InjectView(R.id.toolbar)
	Toolbar mToolBar;


	private Airport airport;
	private Note note;
	/**
	 * True only when a note argument was found; then note is set, otherwise airport must be.
	 */
	private Boolean editing = false;

	public static NotesAddNoteFragment newInstance(Airport airport) {
		NotesAddNoteFragment frag = new NotesAddNoteFragment();
		Bundle args = new Bundle();
		args.putParcelable("airport_Id", airport);
		frag.setArguments(args);

		return frag;
	}

	public static NotesAddNoteFragment newInstance(Note note) {
		NotesAddNoteFragment frag = new NotesAddNoteFragment();
		Bundle args = new Bundle();
		args.putParcelable("note", note);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		Bundle args = getArguments();
		// A note argument wins over an airport argument; with neither, editing stays false and
		// airport stays null, so create mode needs the airport factory.
		if (args != null && args.getParcelable("note") != null) {
			this.editing = true;
			this.note = args.getParcelable("note");
		} else if (args != null && args.getParcelable("airport_Id") != null) {
			airport = args.getParcelable("airport_Id");
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View oView = inflater.inflate(R.layout.fragment_notes_add, null);
		ButterKnife.inject(this, oView);


		editTextTitle.setNextFocusDownId(R.id.note_text);

		if (editing) populateFields();


		String toolBarTitle = "";
		String positiveButtonText = "";
		if (!editing) {
			// The create title is a format string filled with the airport's ICAO identifier.
			toolBarTitle = String.format(getResources().getString(R.string.action_create_note), airport.icaoIdentifier);
			positiveButtonText = getString(R.string.action_create);
		} else {
			toolBarTitle = getString(R.string.action_edit_note);
			positiveButtonText = getString(R.string.action_save);
		}
		mToolBar.setTitle(toolBarTitle);
		closeKeyboard();

		positiveButton.setOnClickListener(this);
		positiveButton.setText(positiveButtonText);
		negativeButton.setOnClickListener(this);

		oView.setOnClickListener(onContentClickListener);

		Dialog dialog = new Dialog(getActivity());
		// Must come before setContentView, since Android refuses window features once content is
		// set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(oView);
		return dialog;
	}
	@Override
	public void dismiss(){
		// Hides the keyboard while the dialog window still exists, so cancel and save both leave
		// it closed.
		closeKeyboard();
		super.dismiss();
	}

	private void populateFields() {
		editTextTitle.setText(note.title);
		editTextText.setText(note.text);
	}

	private void persistNote() {
		if (!editing){
			note = new Note();
			// A new note is tied to the opened airport; an edited note keeps the airportId it
			// arrived with.
			note.airportId = airport.id;
		}
		note.title = editTextTitle.getText().toString().trim();
		note.text = editTextText.getText().toString().trim();

		if (!editing) {
			// A null Uri from a failed insert skips the order update, but the note is still passed
			// to saveNote and the dialog still closes.
			Uri notesUri = getActivity().getContentResolver().insert(NotesDbProvider.CONTENT_URI_ALL, note.getContentValues());
			// Saving note order
			if (notesUri != null && notesUri.getPathSegments() != null) {
				ArrayList<String> notesOrder = AirportsUserSettings.getNotesOrder(getActivity(), airport.id);
				if (notesOrder == null) {
					notesOrder = new ArrayList<String>();
				}
				// The Uri's first path segment goes to the end of the airport's order list; e.g. a
				// stored list ["17"] and a returned path "/42" give ["17", "42"], and a missing
				// list starts empty.
				notesOrder.add(notesUri.getPathSegments().get(0));
				AirportsUserSettings.setNotesOrder(getActivity(), notesOrder, airport.id);
			}
		} else {
			// Edited notes are addressed by appending their id to the single-note Uri, e.g. id 7
			// gives CONTENT_URI_ONE/7.
			Uri noteUpdateUri = Uri.withAppendedPath(NotesDbProvider.CONTENT_URI_ONE, String.valueOf(note.id));
			getActivity().getContentResolver().update(noteUpdateUri, note.getContentValues(), null, null);
		}
		DataManager.getInstance().saveNote(note.airportId);
		closeKeyboard();
		dismiss();

	}
	@Override
	public void closeKeyboard() {
		// Hides the keyboard for the windows of both fields and drops their focus, so neither
		// field keeps the cursor.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextTitle.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editTextText.getWindowToken(), 0);
		editTextTitle.clearFocus();
		editTextText.clearFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_positive:

				// The check is on trimmed text, as saved, so whitespace-only fields are refused.
				if (editTextTitle.getText().toString().trim().equals("") || editTextText.getText().toString().trim().equals("")) {
					Toast.makeText(getActivity(), getString(R.string.alert_empty_fields), Toast.LENGTH_SHORT).show();
				} else {
					persistNote();
				}
				break;
			// Cancelling dismisses without touching the provider or the note order.
			case R.id.btn_negative:
				dismiss();
				break;
		}
	}
}
