/*
 * Decodes SNOWTAM runway-condition reports into readable HTML. The input is either a full report
 * text passed as an argument, which makes the fragment read-only, or values typed into a form.
 * Both paths fill resultLines with strings whose first character is a field letter and whose
 * remaining characters are the raw value. decodeSnowtam builds these by splitting the report on
 * ')', while collectFormEntries uses each EditText's tag as the letter. showResults then maps each
 * letter to a label from fieldLabels and a format helper, and shows the HTML. Field A sets
 * airport, and in report mode aerodromeIcao, which later H, N and R lines read, so A must precede
 * them.
 */
package info.applicate.airportsapp.fragments.tools;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.db.tables.AirportTable;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.fragments.BaseToolFragment;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SNOWTAMDecoderFragment extends BaseToolFragment {

    // Views
    @InjectView(R.id.form) ViewGroup formGroup;
    @InjectView(R.id.results) ViewGroup resultsView;
    @InjectView(R.id.result_string) TextView resultStringTextView;

    // Form
    @InjectView(R.id.aerodrome_location) EditText aerodromeLocationEditText;
    @InjectView(R.id.observation_date) EditText dateTimeObservationEditText;
    @InjectView(R.id.cleared_runway_length) EditText clearedRunwayLengthEditText;
    @InjectView(R.id.cleared_runway_width) EditText clearedRunwayWidthEditText;
    @InjectView(R.id.runway_deposits_length) EditText depositTotalRunwayLengthEditText;
    @InjectView(R.id.next_planned_observation) EditText nextPlannedObservationEditText;

    // Data
    private String snowtamText;
    /**
     * Each entry is a field letter followed by its value, e.g. "D2500". The list is created in
     * onCreateView, so it is null until the view exists.
     */
    private ArrayList<String> resultLines;
    /**
     * Set only by decodeSnowtam when it meets an A) field. formatConditionField picks
     * country-specific parsing from its prefix and falls back to the raw value while it is null.
     */
    private String aerodromeIcao = null;
    /**
     * Indexes follow field order B, C, D, E, F, G, H (two variants), J, K, L, M, N, P, R, S, T.
     * showResults uses these fixed positions.
     */
    private String[] fieldLabels;
    /**
     * Replaced on every four-letter lookup in getAirportName; isRussianAerodrome reads its country
     * code.
     */
    private Airport airport;

    /**
     * Stores the text under the key that onCreate checks; that key's presence is what switches the
     * fragment to read-only decoding.
     */
    public static SNOWTAMDecoderFragment newInstance(String SNOWTAMText) {

        SNOWTAMDecoderFragment fragment = new SNOWTAMDecoderFragment();

        Bundle arguments = new Bundle();
        arguments.putString("argToolSNOWTAM", SNOWTAMText);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; any report
     * text comes back through the arguments bundle.
     */
    public SNOWTAMDecoderFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolName = getResources().getString(R.string.tool_snowtam_decoder_short);           // Set fragment name

        Bundle arguments = getArguments();

        if (arguments != null) {                                    // Obtain data from arguments
            if (arguments.containsKey("argToolSNOWTAM")) {
                snowtamText = arguments.getString("argToolSNOWTAM");
                // The presence of the key alone selects read-only mode.
                isReadOnly = true;
            }
        }

        if (isReadOnly) {
            setReadOnly();                      // Set fragment read-only
        }

        // Seventeen labels, with two for H: index 6 is used when the value does not start with two
        // digits, and index 7 when it does.
        fieldLabels = new String[17];
        fieldLabels[0] = getString(R.string.label_tool_snowtam_b);
        fieldLabels[1] = getString(R.string.label_tool_snowtam_c);
        fieldLabels[2] = getString(R.string.label_tool_snowtam_d);
        fieldLabels[3] = getString(R.string.label_tool_snowtam_e);
        fieldLabels[4] = getString(R.string.label_tool_snowtam_f);
        fieldLabels[5] = getString(R.string.label_tool_snowtam_g);
        fieldLabels[6] = getString(R.string.label_tool_snowtam_h_1);
        fieldLabels[7] = getString(R.string.label_tool_snowtam_h_2);
        fieldLabels[8] = getString(R.string.label_tool_snowtam_j);
        fieldLabels[9] = getString(R.string.label_tool_snowtam_k);
        fieldLabels[10] = getString(R.string.label_tool_snowtam_l);
        fieldLabels[11] = getString(R.string.label_tool_snowtam_m);
        fieldLabels[12] = getString(R.string.label_tool_snowtam_n);
        fieldLabels[13] = getString(R.string.label_tool_snowtam_p);
        fieldLabels[14] = getString(R.string.label_tool_snowtam_r);
        fieldLabels[15] = getString(R.string.label_tool_snowtam_s);
        fieldLabels[16] = getString(R.string.label_tool_snowtam_t);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_tools_snowtam, container, false);
        super.getHeaderView();

        // Fills every @InjectView field from mainView, so it must run after inflation and before
        // any field below is touched.
        ButterKnife.inject(this, mainView);

        // Created with the view rather than in onCreate, so each new view starts with an empty
        // list.
        resultLines = new ArrayList<>();

        // In form mode the date and length fields get a numeric keyboard. An editor action on any
        // field then decodes the whole form.
        if (!isReadOnly) {
            dateTimeObservationEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            clearedRunwayLengthEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            clearedRunwayWidthEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            nextPlannedObservationEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);

            attachEditorListeners(formGroup);
        }
        else {
            // In read-only mode the form is hidden, the original report text is shown and decoded
            // at once.
            formGroup.setVisibility(View.GONE);
            TextView snowtamTextView = ButterKnife.findById(mainView, R.id.init_with_snowtam_text);
            snowtamTextView.setVisibility(View.VISIBLE);
            snowtamTextView.setText(snowtamText);
            decodeSnowtam(snowtamText);
        }

        return mainView;
    }

    /**
     * Walks the view tree depth-first, so EditTexts nested inside any layout group also get the
     * shared listener.
     */
    private void attachEditorListeners(ViewGroup parentView) {
        int childCount = parentView.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = parentView.getChildAt(i);

            if(child instanceof EditText) {
                ((EditText)child).setOnEditorActionListener(editorActionListener);
            }

            if(child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)child;
                if(group.getChildCount() > 0) {
                    attachEditorListeners(group);
                }
            }
        }
    }

    /**
     * Beyond the base clearing, this empties every EditText in the form, moves focus to the
     * aerodrome field and hides the last results.
     */
    @Override
    public void clearFields() {                         // Overriding clearFields()
        super.clearFields();

        clearEditTexts(formGroup);

        aerodromeLocationEditText.requestFocus();
        resultsView.setVisibility(View.GONE);
    }

    private void clearEditTexts(ViewGroup parentView) {
        int childCount = parentView.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = parentView.getChildAt(i);
            if(child instanceof EditText) {
                ((EditText)child).setText("");
            }
            if(child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                if(group.getChildCount() > 0) {
                    clearEditTexts(group);
                }
            }
        }
    }

    /**
     * Adds one entry per non-empty EditText that has a non-empty tag: the tag followed by the
     * trimmed text, in view-tree order. For example, tag "D" with text " 2500 " gives "D2500".
     * Untagged fields are ignored, and the length check happens before trimming.
     */
    private void collectFormEntries(ViewGroup parentView) {
        int childCount = parentView.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = parentView.getChildAt(i);
            if(child instanceof EditText) {
                EditText editText = (EditText) child;
                if(editText.getText().toString().length() > 0) {
                    String value = editText.getText().toString().trim();
                    if(child.getTag() != null && child.getTag().toString().length() > 0) {
                        resultLines.add(child.getTag().toString() + value);
                    }
                }
            }
            if(child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                if(group.getChildCount() > 0) {
                    collectFormEntries(group);
                }
            }
        }
    }

    /**
     * Any editor action, such as done, next or Enter, re-decodes the whole form. Returning true
     * consumes the event.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            decodeForm();
            return true;
        }
    };

    private void decodeForm() {
        // Clearing first stops entries from the previous decode from appearing twice.
        resultLines.clear();
        collectFormEntries(formGroup);

        showResults(resultLines);
        resultsView.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Turns the raw report into letter-prefixed entries, reorders multi-runway blocks, then shows
     * the result. Because the text is split on ')', each piece ends with the letter of the next
     * field. Example: "A) ENGM B) 02170630 C) 01L" splits into "A", " ENGM B", " 02170630 C" and "
     * 01L". These yield "AENGM", "B02170630" and "C01L".
     */
    private void decodeSnowtam(String snowtamText) {
        String extractedRemarks = null;

        // Everything after the first "T)" is free-text remarks, which may contain ')'. It is cut
        // off before splitting, and runs of whitespace in both parts are collapsed to one space.
        int indexOfT = snowtamText.indexOf("T)");
        if(indexOfT > -1) {
            String fieldsText = snowtamText.substring(0, indexOfT).trim().replaceAll("\\s+", " ");
            extractedRemarks = snowtamText.substring(indexOfT + 2).trim().replaceAll("\\s+", " ");
            snowtamText = fieldsText;
        }

        String[] extractedFields = snowtamText.split("\\)");
        // 0 means no letter has been seen yet, so text before the first ')' produces no entry.
        char prevField = 0;

        for(int i = 0; i < extractedFields.length; i++) {
            String textField = extractedFields[i];
            String trimmedTextField = null;
            
            if(prevField != 0) {
                // Every piece except the last ends with the next field's letter, which is dropped.
                // The last piece has no letter after it, so it is kept whole.
                int lengthDelta = (i == (extractedFields.length - 1)) ? 0 : -1;
                trimmedTextField = textField.substring(0, textField.length() + lengthDelta).
                                                            replaceAll("\\s+", " ");

                // Values are trimmed only after this emptiness check.
                if(trimmedTextField != null && trimmedTextField.length() > 0) {
                    if(prevField == 'A') {
                        // Kept for formatConditionField, which chooses regional parsing from this
                        // code's prefix.
                        aerodromeIcao = trimmedTextField.trim();
                    }
                    
                    resultLines.add(String.format("%c%s", prevField, trimmedTextField.trim()));
                }
            }

            // Records the letter whose value starts in the next piece; " ENGM B" sets 'B'.
            prevField = textField.charAt(textField.length() - 1);
        }

        if(extractedRemarks != null) {
            // Remarks always go last under letter T, whatever their position in the original text.
            resultLines.add(String.format("T%s", extractedRemarks));
        }

        // A report covering several runways puts a B before each C. When the B and C counts are
        // equal and above one, each B is moved one place later so it follows its runway.
        // [A,B1,C1,D,B2,C2] becomes [A,C1,B1,D,B2,C2], then [A,C1,B1,D,C2,B2].
        ArrayList<Integer> indexesOfB = new ArrayList<>();
        int countB = 0;
        int countC = 0;

        for(int i = 0; i < resultLines.size(); i++) {
            char letter = resultLines.get(i).charAt(0);
            if(letter == 'B') {
                countB++;
                indexesOfB.add(i);
            }
            else if(letter == 'C') {
                countC++;
            }
        }

        if(countB == countC && countC > 1) {
            for(int i : indexesOfB) {
                int index = i + 1;
                String fieldToMove = resultLines.get(i);
                resultLines.remove(i);
                // When B was the last entry, i + 1 is larger than the shortened list's size and
                // add(index, ...) would throw, so the entry is appended instead.
                if(index >= resultLines.size()) {
                    resultLines.add(fieldToMove);
                }
                else {
                    resultLines.add(index, fieldToMove);
                }
            }
        }

        resultsView.setVisibility(View.VISIBLE);
        showResults(resultLines);
    }

    /**
     * Builds one HTML string, one line per entry in list order; letters without a case are
     * skipped. The order matters because case A sets isRussianAerodrome for any later H entry.
     */
    private void showResults(ArrayList<String> resultLines) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean isRussianAerodrome = false;
        
        for(String resultLine : resultLines) {
            
            char fieldId = resultLine.charAt(0);
            String resultExpression = resultLine.substring(1, resultLine.length());
            
            switch(fieldId) {

                case 'A':
                    // getAirportName runs before isRussianAerodrome and refreshes the airport
                    // field that it reads.
                    stringBuilder.append(String.format("<b>%s</b><br />",
                                                getAirportName(resultExpression)));
                    isRussianAerodrome = isRussianAerodrome(resultExpression);
                    break;

                case 'B':
                    stringBuilder.append(String.format("<b>%s</b> %s <br />",
                                                fieldLabels[0], formatDateTime(resultExpression)));
                    break;
                    
                case 'C':
                    // C opens each runway block with blank lines, which is why decodeSnowtam moves
                    // each B after its C.
                    stringBuilder.append(String.format("<br /></br><b>%s %s</b><br />",
                                                fieldLabels[1], resultExpression));
                    break;

                case 'D':
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                                                fieldLabels[2], formatLength(resultExpression)));
                    break;

                case 'E':
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                                                fieldLabels[3], formatRunwayOffset(resultExpression)));
                    break;

                case 'F':
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                                                fieldLabels[4], formatDepositTypes(resultExpression)));
                    break;

                case 'G':
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                                                fieldLabels[5], formatDepositDepths(resultExpression)));
                    break;
                    
                case 'H':
                    // A value starting with two digits gets label 7 and an extra braking-action
                    // line on the Russian or ICAO scale. Any other value gets label 6, and single
                    // digits such as "5/5/5" decode as "GOOD (x3)".
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                            isNotFrictionValue(resultExpression) ? fieldLabels[6] : fieldLabels[7],
                                    formatFrictionMeasure(resultExpression)));
                    if(!isNotFrictionValue(resultExpression)) {
                        stringBuilder.append(String.format("<b>Braking Action (%s):</b> %s<br />",
                                    isRussianAerodrome ? "RUS" : "ICAO",
                                    formatBrakingAction(resultExpression, isRussianAerodrome)));
                    }
                    break;
                    
                case 'J':
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                                                fieldLabels[8], formatSnowBank(resultExpression)));
                    break;

                case 'K':
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                            fieldLabels[9], formatLightsSide(resultExpression)));
                    break;

                case 'L':
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                            fieldLabels[10], formatRunwayDimensions(resultExpression)));
                    break;

                case 'M':
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                            fieldLabels[11], formatDateTime(resultExpression)));
                    break;

                case 'N':
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                            fieldLabels[12], formatNoneOrDeposit(resultExpression)));
                    break;

                case 'P':
                    stringBuilder.append(String.format("<b>%s</b> %s<br />",
                            fieldLabels[13], formatSnowRidge(resultExpression)));
                    break;

                case 'R':
                    stringBuilder.append(String.format("<br /><b>%s</b> %s<br />",
                            fieldLabels[14], formatUnusableOrDeposit(resultExpression)));
                    break;

                case 'S':
                    stringBuilder.append(String.format("<br /><b>%s</b> %s<br />",
                            fieldLabels[15], formatDateTime(resultExpression)));
                    break;

                case 'T':
                    // T is the final entry, so it has no trailing break.
                    stringBuilder.append(String.format("<br /><b>%s</b> %s",
                            fieldLabels[16], resultExpression));
                    break;
                    
            }
        }
        resultStringTextView.setText(Html.fromHtml(stringBuilder.toString()));
    }   // showResults() function ends here

    /**
     * Only a four-letter uppercase code is looked up; anything else is shown as written. An
     * Airport with id -1 marks "not found", so an unknown code also falls back to the raw text.
     */
    private String getAirportName(String fieldA) {
        if(!fieldA.matches("^[A-Z]{4}$")) {
            return fieldA;
        }

        airport = new Airport();
        airport.id = -1;

        Cursor cursor = getActivity().getContentResolver().query(AirportDbProvider.CONTENT_URI,
                AirportTable.SIMPLE_NAME_QUERY,
                "ICAOIdentifier=?",
                new String[]{fieldA},
                null);

        if(cursor != null && cursor.moveToFirst()) {
            airport = new Airport(cursor, "simple_query_name");
        }
        // The cursor is closed whether or not a row was found.
        if(cursor != null) {
            cursor.close();
        }

        if(airport == null || airport.id == -1) {
            return fieldA;
        }

        return airport.getNameString();
    }
    
    /**
     * Expects MMDDhhmm: "02170630" gives month 2, day 17, 06:30, shown as "17 Feb, 06:30 UTC". The
     * value has no year, so 2000 is used. As a leap year it still accepts 29 February. Both
     * calendar and formatter use UTC, so the time is never shifted, and Locale.US keeps English
     * month names.
     */
    private String formatDateTime(String value) {
        if(!value.matches("^[0-1][0-9][0-3][0-9][0-2][0-9][0-5][0-9]$")) {
            return value;
        }

        int month = Integer.valueOf(value.substring(0, 2));
        int date = Integer.valueOf(value.substring(2, 4));
        int hour = Integer.valueOf(value.substring(4, 6));
        int min = Integer.valueOf(value.substring(6, 8));

        Calendar calendar = GregorianCalendar.getInstance(Utils.utcTimeZone());
        calendar.set(2000, month - 1, date, hour, min);

        SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm 'UTC'", Locale.US);
        sdf.setTimeZone(Utils.utcTimeZone());

        return sdf.format(calendar.getTime());
    }

    /**
     * Digits only get a metre suffix, e.g. "2500" becomes "2500 m"; anything else is returned
     * unchanged.
     */
    private String formatLength(String value) {
        if(!value.matches("^[0-9]+$")) {
            return value;
        }

        return String.format("%s m", value);
    }

    /**
     * Field E is a distance with an optional side: "30L" becomes "30 m, offset left of centre
     * line", and "40" becomes "40 m". Characters between the number and the side are ignored
     * unless they are digits, L or R.
     */
    private String formatRunwayOffset(String value) {
        if(!value.matches("^([0-9]+)[^0-9LR]*([LR])?$")) {
            return value;
        }

        Pattern pattern = Pattern.compile("^([0-9]+)[^0-9LR]*([LR])?$");
        Matcher matcher = pattern.matcher(value);

        if(matcher.find()) {
            String distance = matcher.group(1);
            String offset = matcher.group(2);
            String offsetSide = "";

            if(offset == null) {
                return String.format("%s m%s", distance, offsetSide);
            }

            if(offset.equals("L")) {
                offsetSide = ", offset left of centre line";
            }
            else if(offset.equals("R")) {
                offsetSide = ", offset right of centre line";
            }

            return String.format("%s m%s", distance, offsetSide);
        }

        return value;
    }

    /**
     * Expects exactly three codes, one per runway third, separated by non-alphanumeric characters;
     * any other shape is returned raw. For example, "47/47/47" becomes "Dry snow + Ice (x3)".
     */
    private String formatDepositTypes(String value) {
        if(!value.matches(String.format("^%s[^0-9A-Z]+%s[^0-9A-Z]+%s$",
                "([0-9]+|NIL)",
                "([0-9]+|NIL)",
                "([0-9]+|NIL)"))) {
            return value;
        }

        Pattern pattern = Pattern.compile("([0-9]+|NIL)");
        Matcher matcher = pattern.matcher(value);

        ArrayList<String> list = new ArrayList<>();
        while(matcher.find()) {
            list.add(describeDepositType(matcher.group(0)));
        }
        
        return joinDescriptions(list);
    }

    /**
     * Identical descriptions collapse to one with a count, e.g. [Wet, Wet, Wet] becomes "Wet
     * (x3)". Otherwise they are joined with " / ". Callers check their pattern first, so the list
     * has at least one entry for get(0).
     */
    private String joinDescriptions(ArrayList<String> list) {
        String returnString = "";

        boolean containsSameValues = true;
        String prev = null;

        for(String s : list) {
            if(prev != null) {
                if(containsSameValues && !prev.equals(s)) {
                    containsSameValues = false;
                }
            }
            prev = s;
        }

        if(containsSameValues) {
            if(list.size() > 1) {
                returnString += String.format("%s (x%d)", list.get(0), list.size());
            }
            else {
                returnString += list.get(0);
            }
        }
        else {
            for(int i = 0; i < list.size(); i++) {
                returnString += list.get(i);
                if(i != list.size() - 1) {
                    returnString += " / ";
                }
            }
        }

        return returnString;
    }

    /**
     * Each digit of a code is a separate deposit, joined with " + ", so "47" reads "Dry snow +
     * Ice". NIL means clear and dry, and a 0 digit shows as "Unknown (0)".
     */
    private String describeDepositType(String entry) {
        if(!entry.matches("^([0-9]+|NIL)$")) {
            return entry;
        }

        String output = "";

        if(entry.equals("NIL")) {
            output = "Clear & dry";
        }
        else {
            for(int i = 0; i < entry.length(); i++) {
                char d = entry.charAt(i);
                String deposit;

                switch(d) {
                    case '1':
                        deposit = "Damp";
                        break;

                    case '2':
                        deposit = "Wet";
                        break;

                    case '3':
                        deposit = "Frost";
                        break;

                    case '4':
                        deposit = "Dry snow";
                        break;

                    case '5':
                        deposit = "Wet snow";
                        break;

                    case '6':
                        deposit = "Slush";
                        break;

                    case '7':
                        deposit = "Ice";
                        break;

                    case '8':
                        deposit = "Compacted snow";
                        break;

                    case '9':
                        deposit = "Frozen ridges";
                        break;

                    default:
                        deposit = String.format("Unknown (%c)", d);
                        break;
                }
                
                output += deposit;
                
                if(i != entry.length() - 1) {
                    output += " + ";
                }
            }
        }

        return output;
    }

    /**
     * Returns true only for a four-letter code when the airport last loaded by getAirportName has
     * country code RU. It must therefore run after getAirportName for the same value.
     */
    private boolean isRussianAerodrome(String value) {
        if(airport == null || airport.countryCode == null) {
            return false;
        }

        if(value.matches("^[A-Z]{4}$")) {
            return airport.countryCode.equals("RU");
        }

        return false;
    }

    /**
     * Three depths in millimetres, with XX meaning not significant. "05/XX/05" becomes "5 mm / Not
     * significant / 5 mm", because Integer.valueOf drops leading zeros.
     */
    private String formatDepositDepths(String value) {
        if(!value.matches(String.format("^%s[^0-9A-Z]+%s[^0-9A-Z]+%s$", "([0-9]+|XX)", "([0-9]+|XX)", "([0-9]+|XX)"))) {
            return value;
        }

        Pattern pattern = Pattern.compile("([0-9]+|XX)");
        Matcher matcher = pattern.matcher(value);

        ArrayList<String> list = new ArrayList<>();

        while(matcher.find()) {
            String depth = matcher.group(0);
            list.add(depth.equals("XX") ? "Not significant" : String.format("%d mm", Integer.valueOf(depth)));
        }

        return joinDescriptions(list);
    }

    /**
     * Two leading digits mark a friction coefficient; anything else, including single-digit
     * braking codes, counts as not a friction value.
     */
    private boolean isNotFrictionValue(String entry) {
        return !entry.matches("^[0-9]{2}.*");
    }

    /**
     * Field K is YES followed by L, R or LR, e.g. "YES LR" gives "Both sides". The input is
     * uppercased first, so a non-matching value comes back in uppercase.
     */
    private String formatLightsSide(String entry) {
        String value = entry.toUpperCase();
        if(!value.matches("^YES[^0-9A-Z]*(L|R|LR)$")) {
            return value;
        }

        String output = "";
        
        Pattern p = Pattern.compile("^YES[^0-9A-Z]*(L|R|LR)$");
        Matcher m = p.matcher(value);
        m.find();
        String side = m.group(1);
        
        if(side.equals("LR")) {
            output += "Both sides";
        }
        else if(side.equals("L")) {
            output += "Left side";
        }
        else if(side.equals("R")) {
            output += "Right side";
        }

        return output;
    }

    /**
     * Field J is a height in cm and a distance in m with an optional side, e.g. "20/5L" gives "20
     * cm high, 5 m from runway edge, left side". A non-matching value is returned uppercased.
     */
    private String formatSnowBank(String entry) {
        String value = entry.toUpperCase();
        if(!value.matches("^([0-9]+)[^0-9A-Z]+([0-9]+)[^0-9A-Z]*(L|R|LR)?$")) {
            return value;
        }

        String output = "";

        Pattern p = Pattern.compile("^([0-9]+)[^0-9A-Z]+([0-9]+)[^0-9A-Z]*(L|R|LR)?$");
        Matcher m = p.matcher(value);

        if(m.find()) {
            String height = m.group(1);
            String distance = m.group(2);
            String side = m.group(3);

            output = String.format("%s cm high, %s m from runway edge", height, distance);

            // The side is optional
            if("LR".equals(side)) {
               output += ", both sides";
            }
            else if("L".equals(side)) {
                output += ", left side";
            }
            else if("R".equals(side)) {
                output += ", right side";
            }
        }

        return output;
    }

    private String formatNoneOrDeposit(String entry) {
        // "NO" means none available; any other value goes through the condition-field decoder.
        return entry.equals("NO") ? "None available" : formatConditionField(entry);
    }

    private String formatUnusableOrDeposit(String entry) {
        // "NO" means unusable; any other value goes through the condition-field decoder.
        return entry.equals("NO") ? "Unusable" : formatConditionField(entry);
    }

    /**
     * Plain codes decode as deposit types. Other values get regional parsing chosen by field A's
     * prefix: ES and LK accept a code plus braking action, EN accepts "name/code" pairs. Anything
     * else is shown raw. In form mode decodeSnowtam never runs and aerodromeIcao stays null, so
     * only plain codes are decoded there.
     */
    private String formatConditionField(String entry) {

        if(!entry.matches("^([0-9]+|NIL)$")) {
            
            if(aerodromeIcao == null) {
                return entry;
            }

            if(aerodromeIcao.startsWith("ES") || aerodromeIcao.startsWith("LK")) {
                // A code, a separator, then text without digits. "47 BA GOOD" gives code "47" and
                // "BA GOOD", and the BA prefix is stripped, producing "Dry snow + Ice, braking
                // action GOOD".
                if(entry.matches("^([0-9]+|NIL)[^0-9A-Z]+([^0-9]+)$")) {
                    Pattern p = Pattern.compile("^([0-9]+|NIL)[^0-9A-Z]+([^0-9]+)$");
                    Matcher m = p.matcher(entry);
                    m.find();
                    String depositVal = m.group(1);
                    String ba = m.group(2);
                    ba = ba.startsWith("BA") && ba.length() > 2
                            ? ba.substring(2, ba.length()).trim()
                            : ba;

                    return String.format("%s, braking action %s", describeDepositType(depositVal), ba);
                }
            }
            else if(aerodromeIcao.startsWith("EN")) {
                String regexpString = "(.+?\\/[0-9A-Z]+(?: |\\z))";
                regexpString = String.format("^%s+$", regexpString);

                if(entry.matches(regexpString)) {
                    // Starts with a break so the list begins on its own line after the label.
                    String htmlString = "</br>";
                    Pattern pattern = Pattern.compile(regexpString);
                    Matcher matcher = pattern.matcher(entry);

                    while(matcher.find()) {
                        String s = matcher.group(0).trim();
                        int lastIndexOfSlash = s.lastIndexOf("/");

                        // Text before the last slash is shown in italics as the location; the code
                        // after it is decoded as a deposit type.
                        htmlString += String.format("<i>%s</i>: %s", s.substring(0, lastIndexOfSlash),
                                describeDepositType(s.substring(lastIndexOfSlash + 1, s.length())));
                        htmlString += "</br>";
                    }

                    // Removes the trailing "</br>", which is five characters, so the block does
                    // not end with an extra break.
                    return htmlString.substring(0, htmlString.length() - 5);
                }
            }

            return entry;
        }

        return describeDepositType(entry);
    }

    /**
     * Field P is YES plus a distance, e.g. "YES5" gives "> 60 cm high, 5 m apart". The height is
     * fixed text and is not read from the value.
     */
    private String formatSnowRidge(String entry) {
        if(!entry.matches("^YES[^0-9A-Z]*([0-9]+)$")) {
            return entry;
        }

        String output = "";

        Pattern p = Pattern.compile("^YES[^0-9A-Z]*([0-9]+)$");
        Matcher m = p.matcher(entry);
        m.find();

        String distance = m.group(1);

        output = String.format("> 60 cm high, %s m apart", distance);

        return output;
    }

    /**
     * Field L is either "TOTAL" or a length and width, e.g. "1200/40" gives "1200 x 40 m".
     */
    private String formatRunwayDimensions(String entry) {
        if(!entry.matches("^(?:([0-9]+)[^0-9A-Z]+([0-9]+)|TOTAL)$")) {
            return entry;
        }

        if(entry.matches("TOTAL")) {
            return "To full dimensions";
        }

        Pattern p = Pattern.compile("^(?:([0-9]+)[^0-9A-Z]+([0-9]+)|TOTAL)$");
        Matcher m = p.matcher(entry);
        m.find();

        String length = m.group(1);
        String width = m.group(2);

        return String.format("%s x %s m", length, width);
    }

    /**
     * Requires three one- or two-digit values at the start. Each value is described by
     * describeFrictionValue and an optional device code after them is named. For example,
     * "40/35/38 SKH" gives "0.40 / 0.35 / 0.38 by Skiddometer (high pressure tire)".
     */
    private String formatFrictionMeasure(String entry) {
        String frictionRegex = String.format("^%s[^0-9A-Z]+%s[^0-9A-Z]+%s",
                "([0-9]{1,2})",
                "([0-9]{1,2})",
                "([0-9]{1,2})"
        );

        if(!entry.matches(frictionRegex + ".*")) {
            return entry;
        }

        ArrayList<String> list = new ArrayList<>();

        Pattern p = Pattern.compile("([0-9]{1,2})");
        Matcher m = p.matcher(entry);

        while(m.find()) {
            list.add(describeFrictionValue(m.group(0)));
        }

        String output = joinDescriptions(list);

        // The fourth group captures everything after the third value, which is where a measuring
        // device code may follow.
        Pattern p2 = Pattern.compile(String.format("%s(.*)$", frictionRegex));
        Matcher m2 = p2.matcher(entry);
        m2.find();
        if(m2.groupCount() >= 4) {
            String s = m2.group(4).trim();
            if(s.length() > 0) {
                // An unlisted code falls through unchanged and is still shown after "by".
                switch(s) {
                    case "BRD":
                        s = "Brakemeter-Dynometer";
                        break;

                    case "GRT":
                        s = "Grip Tester";
                        break;

                    case "MUM":
                        s = "Mu-Meter";
                        break;

                    case "RFT":
                        s = "Runway Friction Tester";
                        break;

                    case "SFH":
                        s = "Surface Friction Tester (high pressure tire)";
                        break;

                    case "SFL":
                        s = "Surface Friction Tester (low pressure tire)";
                        break;

                    case "SKH":
                        s = "Skiddometer (high pressure tire)";
                        break;

                    case "SKL":
                        s = "Skiddometer (low pressure tire)";
                        break;

                    case "TAP":
                        s = "Tapley Meter";
                        break;

                }

                output += String.format(" by %s", s);
            }
        }

        return output;
    }

    /**
     * Only applies when all three values have two digits. Each coefficient is turned into a
     * braking-action phrase on the Russian or ICAO scale by AirportUtilities, then joined like the
     * other fields.
     */
    private String formatBrakingAction(String entry, boolean isRussianAerodrome) {
        if(!entry.matches(String.format("^%s[^0-9A-Z]+%s[^0-9A-Z]+%s.*$",
                "([0-9]{2})",
                "([0-9]{2})",
                "([0-9]{2})"))) {
            return entry;
        }

        Pattern p = Pattern.compile("([0-9]{2})");
        Matcher m = p.matcher(entry);

        ArrayList<String> list = new ArrayList<>();

        while(m.find()) {
            int frictionValue = Integer.valueOf(m.group(0));
            list.add(AirportUtilities.brakingActionStringForFrictionValue(frictionValue,
                    isRussianAerodrome));
        }

        return joinDescriptions(list);
    }

    /**
     * Two digits are a coefficient in hundredths, e.g. "35" gives "0.35". One digit is an
     * estimated braking-action code from 1 (POOR) to 5 (GOOD), or 9 for unreliable. Other single
     * digits, such as 0 or 6, are labelled unknown.
     */
    private String describeFrictionValue(String val) {
        if(!val.matches("^[0-9]{1,2}$")) {
            return val;
        }

        String output;

        if(val.length() == 2) {
            output = String.format("0.%s", val);
        }
        else if(val.length() == 1) {
            int intVal = Integer.valueOf(val);
            switch(intVal) {
                case 9:
                    output = "UNRELIABLE";
                    break;

                case 5:
                    output = "GOOD";
                    break;

                case 4:
                    output = "MEDIUM to GOOD";
                    break;

                case 3:
                    output = "MEDIUM";
                    break;

                case 2:
                    output = "MEDIUM to POOR";
                    break;

                case 1:
                    output = "POOR";
                    break;

                default:
                    output = String.format("Unknown value (%s)", val);
                    break;
            }
        }
        else {
            output = String.format("Unknown value (%s)", val);
        }

        return output;
    }
}
