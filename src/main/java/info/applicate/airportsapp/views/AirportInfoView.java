/*
 * Shows one airport's identifier, elevation, position, location, ATIS, local time, UTC offset, DST
 * status, sunrise and sunset, and favorite groups. A phone layout uses table rows, while a tablet
 * layout uses fewer, combined text views, chosen by the DataManager tablet flag read at
 * construction. setAirport looks up the child views on its first call and then fills every field;
 * setFavoriteGroups refreshes only the group list. One SimpleDateFormat carries the airport's time
 * zone from updateAirportInfo into updateTime and updateSunTimes, and each of those applies its
 * own pattern before formatting. A receiver registered at construction refreshes the clock on each
 * minute tick, and pause and resume unregister and re-register it.
 */
package info.applicate.airportsapp.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AirportInfoView extends RelativeLayout {

    //Views
    private TextView icaoView;
    private TextView elevationView;
    private TextView latLongView;
    private TextView cityView;
    private TextView locationView;
    private TextView timeZoneView;
    private TextView variationView;
    private TextView timeView;
    private TextView nameView;
    private TextView groupsView;
    private TextView atisView;
    private TextView sunriseView;
    private TextView sunsetView;
    private TextView dstView;
    private TextView sunriseCombinedView;

    private TableRow nameRow;
    private TableRow atisRow;
    private TableRow groupsRow;


    /**
     * Set by findViews; updateTime returns early until it is true, so a tick or resume that
     * arrives before the first setAirport does nothing.
     */
    private boolean viewsBound;
    /**
     * Read once at construction. It decides which views findViews looks up and which branch each
     * update takes, so the phone-only fields stay null on tablets.
     */
    private boolean tablet;

    private Airport airport;
    /**
     * Shared by updateAirportInfo (time zone), updateTime ("HH:mm" or "h:mm a") and updateSunTimes
     * ("H:mm"). Because the pattern is switched between calls, each method must apply its own
     * pattern before formatting.
     */
    private SimpleDateFormat dateFormat;
    private Context context;
    private BroadcastReceiver timeTickReceiver;

    public AirportInfoView(Context context) {
        this(context, null);
    }

    public AirportInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirportInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.dateFormat = new SimpleDateFormat();
        // Refreshes only on ACTION_TIME_TICK, and only once an airport is set, so updateTime never
        // runs with a null airport from here.
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ((action.compareTo(Intent.ACTION_TIME_TICK) == 0) && (airport != null)) {
                    updateTime();
                }
            }
        };
        // Registered in the constructor so ticks arrive at once. Android delivers ACTION_TIME_TICK
        // once a minute, and only to receivers registered in code like this one; pause is the
        // matching unregister.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        tablet = DataManager.getInstance().isTablet;
    }

    public void setAirport(Airport airport) {
        this.airport = airport;

        // Views are looked up only on the first call; later calls reuse the stored references.
        if (!viewsBound)
            findViews();

        updateAirportInfo();
        updateFavoriteGroups();
    }

    /**
     * Does not call findViews, so groupsView (and groupsRow on phones) must already have been
     * bound by an earlier setAirport.
     */
    public void setFavoriteGroups(Airport airport) {
        this.airport = airport;
        updateFavoriteGroups();
    }

    private void updateAirportInfo() {
        // A null icaoView means the expected children were not found in this layout, so nothing is
        // filled in.
        if (icaoView == null) return;

        try {
            // If this throws, the formatter keeps its previous time zone and a toast warns that
            // the time may be off.
            dateFormat.setTimeZone(TimeZone.getTimeZone(airport.timeZoneName));
        } catch (Exception e) {
            Toast.makeText(getContext(), "There was a problem with TimeZone formatting for this airport. Given time might not be accurate.", Toast.LENGTH_SHORT).show();
        }

        // Latitude degrees are padded to two digits and longitude degrees to three, because
        // longitude reaches 180. The last field keeps one decimal and is zero-padded to width
        // four, so 5.3 prints as 05.3.
        String latLongString = String.format("%s %s",
                AirportUtilities.positionStringFromLatOrLong(airport.latitude, true, "%s%02d %04.1f"),
                AirportUtilities.positionStringFromLatOrLong(airport.longitude, false, "%s%03d %04.1f"));

        // The altitude setting is stored as a string, so a non-numeric value throws
        // NumberFormatException here.
        int altitudeRef = Integer.parseInt(AirportsUserSettings.getAltitude(context));

        icaoView.setText(airport.getLongIdentifierString());
        elevationView.setText(String.valueOf(AirportUtilities.StringForValueInFeet(airport.elevation, altitudeRef)));
        latLongView.setText(latLongString);

        // ATIS is shown only when it is longer than one character, so both an empty and a
        // one-character value take the hiding branch.
        if (airport.atis != null && airport.atis.length() > 1) {
            (tablet ? atisView : atisRow).setVisibility(VISIBLE);
            if (tablet) { //Tablet
                String atis = String.format("ATIS: %s", airport.atis);
                SpannableStringBuilder sb = new SpannableStringBuilder(atis);
                StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
                // The five characters are exactly "ATIS:" of the prefix added above.
                sb.setSpan(bss, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // make first 5 characters bold
                atisView.setText(sb);
            } else {
                atisView.setText(airport.atis);
            }
        } else {
            // Phones hide a whole table row; tablets have no rows, so only the text view is
            // hidden.
            if (!tablet) {
                atisRow.setVisibility(GONE);
            } else {
                atisView.setVisibility(GONE);
            }
        }

        if (tablet) {
            cityView.setText(airport.getLocationString());
        } else {
            cityView.setText(airport.city);
            locationView.setText(airport.getCountryShortName());
            variationView.setText(AirportUtilities.variationStringForDegrees(airport.variation));
            // The row is hidden for an empty name, so name must be non-null here.
            nameRow.setVisibility(airport.name.length() < 1 ? GONE : VISIBLE);
        }

        nameView.setText(airport.name);

        // Both run after the time zone is set above, so they format in the airport's zone.
        updateTime();
        updateSunTimes();

        this.setVisibility(View.VISIBLE);
    }

    private void updateFavoriteGroups() {
        // favorites must be non-null. An empty list clears the text and, on phones, hides the row.
        if (airport.favorites.size() > 0) {
            if (!tablet)
                groupsRow.setVisibility(View.VISIBLE);

            String groups = "";
            for (FavoriteGroup group : airport.favorites) {
                groups += (group.name + ", ");
            }
            // Drops the trailing ", ": groups "Home" and "Work" build "Home, Work, ", which is cut
            // to "Home, Work".
            groupsView.setText(groups.substring(0, groups.length() - 2));
        } else {
            if (!tablet)
                groupsRow.setVisibility(View.GONE);
            groupsView.setText("");
        }
    }

    private void updateTime() {
        // Guards the tick receiver and resume, which can fire before findViews has run.
        if (!viewsBound) return;

        Calendar calendar;
        try {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(airport.timeZoneName));
        } catch (Exception e) {
            calendar = Calendar.getInstance();
            Toast.makeText(getContext(), "There was a problem with TimeZone formatting for this airport. Given time might not be accurate.", Toast.LENGTH_SHORT).show();
        }
        // A Date is an absolute instant whatever zone the Calendar uses, so the local clock shown
        // comes from the time zone set on dateFormat in updateAirportInfo.
        Date date = calendar.getTime();
        // Follows the device's 12/24-hour setting, for example "14:05" versus "2:05 PM".
        String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        dateFormat.applyPattern(pattern);
        String timeString = dateFormat.format(date);
        String utcOffsetString = airport.getUtcOffsetString();
        if (tablet) {
            // Tablets have no separate offset view, so the offset is put in brackets after the
            // time.
            timeString = String.format("%s (%s)", timeString, utcOffsetString);
        } else {
            timeZoneView.setText(utcOffsetString);
        }

        // The " DST" suffix follows isSDT and is applied on both layouts after the offset.
        if (airport.isSDT()) timeString = timeString + " DST";

        timeView.setText(timeString);
    }

    private void updateSunTimes() {
        // 24-hour time without a leading zero on the hour, whatever the device setting. This also
        // leaves the shared formatter's pattern changed until updateTime applies its own again.
        dateFormat.applyPattern("H:mm");

        // Both times are computed from a calendar for the current moment in UTC; a null result
        // prints "No".
        Calendar sunriseTime = AirportUtilities.sunTransitionTimeForAirport(airport, new GregorianCalendar(Utils.utcTimeZone()), true);
        Calendar sunsetTime = AirportUtilities.sunTransitionTimeForAirport(airport, new GregorianCalendar(Utils.utcTimeZone()), false);

        String sunString = String.format("SR: %s  SS: %s",
                sunriseTime != null ? dateFormat.format(sunriseTime.getTime()) : "No",
                sunsetTime != null ? dateFormat.format(sunsetTime.getTime()) : "No");
        if (tablet) {
            SpannableStringBuilder sb = new SpannableStringBuilder(sunString);
            StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
            StyleSpan bss2 = new StyleSpan(Typeface.BOLD); //separate for sunset
            // "SR" is always at index 0. "SS" follows the sunrise text and two spaces, so for "SR:
            // 6:12  SS: 18:40" it starts at index 10.
            int sunriseIndex = sunString.indexOf("SR");
            sb.setSpan(bss, sunriseIndex, sunriseIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // make SR bold
            int sunsetIndex = sunString.indexOf("SS");
            sb.setSpan(bss2, sunsetIndex, sunsetIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // make SS bold
            sunriseCombinedView.setText(sb);
        } else {

            dstView.setText(getDstLabel());
            sunriseView.setText(sunriseTime != null ? dateFormat.format(sunriseTime.getTime()) : "No");
            sunsetView.setText(sunsetTime != null ? dateFormat.format(sunsetTime.getTime()) : "No");
        }
    }

    /**
     * Returns "Yes" when the zone has daylight-saving rules, "Permanent DST" when it has none but
     * is in daylight time right now, and otherwise "No", including when the zone lookup threw.
     */
    private String getDstLabel() {
        TimeZone timeZone = null;
        try {
            timeZone = TimeZone.getTimeZone(airport.timeZoneName);
        } catch (Exception e) {
            Toast.makeText(getContext(), "There was a problem with TimeZone formatting for this airport. Given time might not be accurate.", Toast.LENGTH_SHORT).show();
        }

        boolean permanentDst = false;
        if (timeZone != null) permanentDst = timeZone.inDaylightTime(new Date());
        boolean usesDst = timeZone != null && timeZone.useDaylightTime();
        return usesDst ? "Yes" : (permanentDst ? "Permanent DST" : "No");
    }

    private void findViews() {
        icaoView = ButterKnife.findById(this, R.id.airport_icao);
        elevationView = ButterKnife.findById(this, R.id.airport_elevation);
        cityView = ButterKnife.findById(this, R.id.airport_city);
        latLongView = ButterKnife.findById(this, R.id.airport_latlong);
        atisView = ButterKnife.findById(this, R.id.airport_atis);
        nameView = ButterKnife.findById(this, R.id.airport_name);
        // On tablets this single view shows the combined sunrise/sunset string; on phones the same
        // id is also bound to sunriseView below.
        sunriseCombinedView = ButterKnife.findById(this, R.id.airport_sunrise); //same view (in tablet)
        timeView = ButterKnife.findById(this, R.id.airport_time);
        groupsView = ButterKnife.findById(this, R.id.airport_groups);

        // These views and rows exist only in the phone layout, so tablets leave them null and
        // every use is behind a !tablet check.
        if (!tablet) {
            locationView = ButterKnife.findById(this, R.id.airport_location);
            timeZoneView = ButterKnife.findById(this, R.id.airport_timezone);
            sunriseView = ButterKnife.findById(this, R.id.airport_sunrise); //same view (in tablet)
            sunsetView = ButterKnife.findById(this, R.id.airport_sunset);
            variationView = ButterKnife.findById(this, R.id.airport_variation);
            dstView = ButterKnife.findById(this, R.id.airport_dst);

            nameRow = ButterKnife.findById(this, R.id.optional_name_row);
            atisRow = ButterKnife.findById(this, R.id.optional_atis_row);
            groupsRow = ButterKnife.findById(this, R.id.optional_groups_row);
        }

        viewsBound = true;
    }

    /**
     * Unregistering a receiver that is not registered, for example when pause is called twice,
     * throws IllegalArgumentException; it is caught so repeated pauses are harmless.
     */
    public void pause() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (IllegalArgumentException | NullPointerException e) {
            return;
        }
    }

    public void resume() {
        // Re-registers for minute ticks, then refreshes at once so the clock does not show the
        // time from before the pause.
        if (timeTickReceiver != null) context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (airport != null) updateTime();
    }

}
