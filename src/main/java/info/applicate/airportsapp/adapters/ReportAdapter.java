/*
 * Feeds an expandable list with one group row per airport report and one child row per NOTAM of
 * that airport. Group rows show the airport id, the NOTAM count and METAR/TAF text colored recent
 * or stale, with the parts shown chosen by mode. Child rows go through each NOTAM's map entries
 * and use the first character of each key to pick the view it fills. Rows are reused through
 * holders stored as view tags, and per-NOTAM expansion lives in expandedStates so a rebind
 * restores it. Clicks for runway decoding, snowtam decoding and opening a NOTAM are passed to an
 * optional delegate.
 */
package info.applicate.airportsapp.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.fragments.AirportReportFragment;
import info.applicate.airportsapp.models.AirportReport;
import info.applicate.airportsapp.models.NOTAMReport;
import info.applicate.airportsapp.models.WeatherReport;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.Utils;
import info.applicate.airportsapp.views.ExpandableTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportAdapter extends BaseExpandableListAdapter implements SectionIndexer {

    /**
     * Callbacks for row actions. Every click handler checks that the delegate is non-null, so
     * clicks do nothing until setDelegate has been called.
     */
    public interface ReportGroupDelegate {
        public void showNotamInWebview(NOTAMReport notamReport, int selectedPosition);
        public void decodeSnowtam(String text);
        public void decodeRunway(ArrayList<String> runwayStateGroups);
    }

    /**
     * Read once in the constructor, in UTC. Every recent/stale check compares reports with the
     * time the adapter was created, not the time a row is drawn.
     */
    private final Calendar currentTime;
    private ArrayList<AirportReport> airports;
    private final LayoutInflater inflater;
    private String notamInfoFormat;
    private String notamSourceFormat;
    private String weatherSourceFormat;
    private String notamFromToFormat;
    private String reportsUnit;
    /**
     * Compared in getGroupView against "notam", "weather" and "report". "report" shows both the
     * NOTAM count and the weather block. The value must be non-null, since equals is called on it.
     */
    private String mode;
    private final int recentColor;
    private final int staleColor;
    /**
     * Holds the expanded flag of each NOTAM text, keyed by positionKey. Because keys are positions
     * only, setItems leaves the flags tied to the same group and child positions.
     */
    private SparseBooleanArray expandedStates;
    private ReportGroupDelegate delegate;

    /**
     * Holds one airport short id per group, in list order, and is returned as the section list.
     */
    private String[] sectionNames;

    private final Context context;

    public ReportAdapter(Context context, ArrayList<AirportReport> airports, LayoutInflater inflater,
            String mode, int recentColor, int staleColor, String reportsUnit) {
        super();
        this.airports = airports;
        this.inflater = inflater;
        this.mode = mode;
        this.context = context;
        this.recentColor = recentColor;
        this.staleColor = staleColor;
        this.reportsUnit = reportsUnit;
        this.currentTime = new GregorianCalendar(Utils.utcTimeZone());
        if (this.airports != null) {
            // With a null list, sectionNames stays null until setItems is called.
            sectionNames = getAirportShortIds();
        }
        notamInfoFormat = context.getString(R.string.notam_info);
        notamSourceFormat = context.getString(R.string.notam_source);
        weatherSourceFormat = context.getString(R.string.weather_source);
        notamFromToFormat = context.getString(R.string.notam_from_to);

        expandedStates = new SparseBooleanArray();
    }

    /**
     * Replaces the list, rebuilds the section names from it and asks the list view to redraw. The
     * list must be non-null, because getAirportShortIds reads its size.
     */
    public void setItems(ArrayList<AirportReport> items) {
        this.airports = items;
        this.sectionNames = getAirportShortIds();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.airports.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guarding size zero keeps get(groupPosition) from throwing on an empty list; a missing
        // notamReport yields no children.
        if (this.airports.size() != 0 && airports.get(groupPosition).notamReport != null) {
            return airports.get(groupPosition).notamReport.reports.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return airports.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the raw key/value map of one NOTAM. It is only valid for positions counted by
        // getChildrenCount, which reports zero children when notamReport is null.
        return airports.get(groupPosition).notamReport.reports.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Caches the group row's views. Every injected id must exist in view_airport_report, or
     * construction fails.
     */
    static class AirportParentHolder {
        @InjectView(R.id.report_airport_identifier) TextView airportIdentifierTextView;
        @InjectView(R.id.weather_source) TextView weatherSourceTextView;
        @InjectView(R.id.weather_METAR) TextView metarTextView;
        @InjectView(R.id.weather_TAF) TextView tafTextView;
        @InjectView(R.id.notam_airport_info) TextView notamTitleTextView;
        @InjectView(R.id.weather_container) ViewGroup weatherContainer;
        @InjectView(R.id.weather_runway_state) Button runwayStateContainerView;

        public AirportParentHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final AirportParentHolder holder;
        // A null view means nothing is being recycled, so a row is inflated and its holder is
        // stored as the tag. Otherwise the tag is reused, and every visibility below has to be set
        // again for the current group.
        if (view == null) {
            view = inflater.inflate(R.layout.view_airport_report, viewGroup, false);
            holder = new AirportParentHolder(view);
            view.setTag(holder);
        } else {
            holder = (AirportParentHolder) view.getTag();
        }

        // report airport identifier
        // shown only when there is more than one airport
        if (this.airports.size() > 1) {
            holder.airportIdentifierTextView.setText(this.airports.get(groupPosition).airportId);
            holder.airportIdentifierTextView.setVisibility(View.VISIBLE);
        } else {
            holder.airportIdentifierTextView.setVisibility(View.GONE);
        }
        // only notam and report mode
        if (this.mode.equals("notam") || this.mode.equals("report")) {
            if (this.airports.get(groupPosition).notamReport != null) {
                holder.notamTitleTextView.setText(String.format(notamInfoFormat, String.valueOf(
                                        this.airports.get(groupPosition).notamReport.reports.size()),
                        reportsUnit));
                holder.notamTitleTextView.setVisibility(View.VISIBLE);
            } else {
                holder.notamTitleTextView.setVisibility(View.GONE);
            }
        }
        // only weather and report mode
        if (this.mode.equals("weather") || this.mode.equals("report")) {
            // display weather container (hidden again below while there is no weather report)
            holder.weatherContainer.setVisibility(View.VISIBLE);
            // weather data
            final WeatherReport weatherReport = this.airports.get(groupPosition).weatherReport;
            // check for weather data
            if (weatherReport != null) {
                holder.weatherSourceTextView.setText(String.format(weatherSourceFormat, weatherReport.dataSource));
                holder.weatherSourceTextView.setVisibility(View.VISIBLE);
                // The METAR text must be non-null and longer than one character, because length()
                // > 1 already excludes the empty string. Null or single-character text goes to the
                // else branch.
                if (weatherReport.METAR != null && !weatherReport.METAR.equals("") && weatherReport.METAR.length() > 1) {
                    Calendar timestamp = AirportUtilities.issueTimestampForWeatherData(weatherReport.METAR);
                    // default color is STALE
                    int metarTextColor = staleColor;
                    // if current time and issue time difference is less than 60 the metar is recent
                    if (Utils.differenceBetweenTwoCalendars(currentTime, timestamp) < 60) {
                        metarTextColor = recentColor;
                    }
                    holder.metarTextView.setText(weatherReport.METAR);
                    holder.metarTextView.setTextColor(metarTextColor);
                    // is there any runwayState data??
                    if (weatherReport.runwayStateGroups.size() > 0) {
                        holder.runwayStateContainerView.setVisibility(View.VISIBLE);
                        // decode runway button
                        holder.runwayStateContainerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (delegate != null) {
                                    delegate.decodeRunway(weatherReport.runwayStateGroups);
                                }
                            }
                        });
                    } else {
                        holder.runwayStateContainerView.setVisibility(View.GONE);
                    }
                } else {
                    // no usable metar text, so it is wrapped with its type
                    holder.metarTextView.setTextColor(recentColor);
                    holder.runwayStateContainerView.setVisibility(View.GONE);
                    holder.metarTextView.setText(AirportReportFragment.weatherTextWithType(context, weatherReport.METAR, "METAR"));
                }
                if (weatherReport.TAF != null && !weatherReport.TAF.equals("") && weatherReport.TAF.length() > 1) {
                    Calendar endTimestamp = AirportUtilities.endTimestampForTAF(weatherReport.TAF);
                    int tafTextColor = staleColor;
                    // A TAF is colored recent only when the difference between currentTime and its
                    // end timestamp is below zero. Otherwise it stays stale.
                    if (Utils.differenceBetweenTwoCalendars(currentTime, endTimestamp) < 0) {
                        tafTextColor = recentColor;
                    }
                    holder.tafTextView.setTextColor(tafTextColor);
                    holder.tafTextView.setText(weatherReport.TAF);
                } else {
                    // no usable taf text, so it is wrapped with its type
                    holder.tafTextView.setTextColor(recentColor);
                    holder.tafTextView.setText(AirportReportFragment.weatherTextWithType(context, weatherReport.TAF, "TAF"));
                }
            } else {
                // With no weather report, the block shown above is hidden again, so rows without
                // weather show none.
                holder.weatherContainer.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Caches a NOTAM row's views. reportTextTextView is an ExpandableTextView, whose expand and
     * collapse state is driven from expandedStates.
     */
    static class NOTAMHolder {
        @InjectView(R.id.notam_report_identifier) TextView reportIdentifierTextView;
        @InjectView(R.id.notam_report_from) TextView reportFromTextView;
        @InjectView(R.id.notam_report_to) TextView reportToTextView;
        @InjectView(R.id.notam_report_period) TextView reportPeriodTextView;
        @InjectView(R.id.notam_report_limit) TextView reportLimitTextView;
        @InjectView(R.id.container_notam_report_period) RelativeLayout reportPeriodContainer;

        @InjectView(R.id.notam_report_text) ExpandableTextView reportTextTextView;
        @InjectView(R.id.notam_source) TextView notamSourceTextView;
        @InjectView(R.id.show_more_less) ImageButton notamShowMoreBtn;
        @InjectView(R.id.btn_decode_snowtam) Button snowtamDecodeBtn;

        public NOTAMHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final NOTAMHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.view_notam_report, viewGroup, false);
            holder = new NOTAMHolder(view);
            view.setTag(holder);
        } else {
            holder = (NOTAMHolder) view.getTag();
        }
        String notamReportLimitFrom = "";
        String notamReportLimitTo = "";
        // The iterator and report refer to the same NOTAM map. Cases read other keys through
        // report, while the loop walks every entry.
        Iterator<Map.Entry<String, String>> iterator = this.airports.get(groupPosition).notamReport.reports.get(childPosition).entrySet().iterator();
        final HashMap<String, String> report = this.airports.get(groupPosition).notamReport.reports.get(childPosition);

        // Reset first because a recycled row may carry the snowtam button, period block or limits
        // from another report; later cases turn them back on.
        holder.snowtamDecodeBtn.setVisibility(View.GONE);
        holder.reportPeriodContainer.setVisibility(View.GONE);
        ((View) holder.reportLimitTextView.getParent()).setVisibility(View.GONE);

        // Map order is not fixed, so each case only fills its own view. Anything that needs two
        // keys is checked after every entry.
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            String value = entry.getValue().toString();
            // Only the first character of a key picks the case, so every key must be non-empty,
            // and every value must be non-null for toString.
            char key = entry.getKey().toString().charAt(0);
            switch (key) {
                case '#':
                    // The title comes from AirportUtilities.idForNOTAM. If isNewNOTAM says the
                    // NOTAM was just added, " *** NEW ***" is appended.
                    String shortTitle = AirportUtilities.idForNOTAM(report);

                    // is just added NOTAM
                    if (AirportUtilities.isNewNOTAM(report)) {
                        // add marking to shortTitle
                        shortTitle = shortTitle + " *** NEW ***";
                    }
                    holder.reportIdentifierTextView.setText(shortTitle);
                    break;
                case 'B':
                    // The 'B' start and 'C' end values are formatted through stringForNOTAMKey
                    // with the NOTAM date formatter, not shown raw.
                    String startTimestamp = AirportUtilities.stringForNOTAMKey(context, "B", report, AirportUtilities.notamDateFormatter());
                    holder.reportFromTextView.setText(startTimestamp);
                    break;
                case 'C':
                    String endTimestamp = AirportUtilities.stringForNOTAMKey(context, "C", report, AirportUtilities.notamDateFormatter());
                    holder.reportToTextView.setText(endTimestamp);
                    break;
                case 'D':
                    // The period block appears only when a 'D' entry exists. The reset above hides
                    // it for rows without one.
                    holder.reportPeriodTextView.setText(value);
                    holder.reportPeriodContainer.setVisibility(View.VISIBLE);
                    break;
                case 'E':
                    holder.reportTextTextView.setText(AirportUtilities.stringForNOTAMKey(context, "E", report, null));
                    // Restores this NOTAM's saved expansion, defaulting to collapsed. The
                    // show-more button appears only if the text is long enough to expand.
                    if (expandedStates.get(positionKey(groupPosition, childPosition), false)) {
                        holder.reportTextTextView.expand();
                    } else {
                        holder.reportTextTextView.collapse();
                    }
                    holder.notamShowMoreBtn.setVisibility(holder.reportTextTextView.isExpandable() ? View.VISIBLE : View.GONE);
                    break;
                case 'F':
                    // The lower and upper limits are only gathered here. They are shown together
                    // further down, once both are known.
                    notamReportLimitFrom = AirportUtilities.stringForNOTAMKey(context, "F", report, null);
                    break;
                case 'G':
                    notamReportLimitTo = AirportUtilities.stringForNOTAMKey(context, "G", report, null);
                    break;
                case '$':
                    // Marks the NOTAM as a snowtam. The click sends the 'E' text, formatted
                    // through stringForNOTAMKey, to delegate.decodeSnowtam.
                    holder.snowtamDecodeBtn.setVisibility(View.VISIBLE);
                    holder.snowtamDecodeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (delegate != null) {
                                String snowtam = AirportUtilities.stringForNOTAMKey(context, "E", report, null);
                                delegate.decodeSnowtam(snowtam);
                            }
                        }
                    });
                    break;
                default:
            }
            // Tapping the text hands the whole airport NOTAMReport and this child index to the
            // delegate's showNotamInWebview.
            holder.reportTextTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delegate != null) {
                        NOTAMReport report = ReportAdapter.this.airports.get(groupPosition).notamReport;
                        delegate.showNotamInWebview(report, childPosition);
                    }
                }
            });
            // Because of map order, the 'F' value may arrive before or after 'G'. This check runs
            // after every entry so the limit line is set once both are non-empty. With only one of
            // them, the line stays hidden.
            if (!notamReportLimitFrom.equals("") && !notamReportLimitTo.equals("")) {
                holder.reportLimitTextView.setText(String.format(notamFromToFormat, notamReportLimitFrom, notamReportLimitTo));
                // parent container
                View parent = (View)holder.reportLimitTextView.getParent();
                if (parent != null) {
                    parent.setVisibility(View.VISIBLE);
                }
            }
            // The data source line appears only under the last NOTAM. For example, with 3 reports
            // only child 2 shows it, and the others hide it on reuse.
            if (childPosition == this.airports.get(groupPosition).notamReport.reports.size() - 1) {
                holder.notamSourceTextView.setText(String.format(notamSourceFormat, this.airports.get(groupPosition).notamReport.dataSource));
                holder.notamSourceTextView.setVisibility(View.VISIBLE);
            } else {
                holder.notamSourceTextView.setVisibility(View.GONE);
            }
        }

        // Runs after the loop so it reads the collapse state applied in the 'E' case. A row
        // without 'E' keeps the text view's current state.
        holder.notamShowMoreBtn.setImageResource(holder.reportTextTextView.isCollapsed() ? R.drawable.ic_action_expand : R.drawable.ic_action_collapse);
        holder.notamShowMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored flag for this row, defaulting to collapsed.
                // notifyDataSetChanged then rebinds the rows, and the 'E' case applies the new
                // state.
                expandedStates.put(positionKey(groupPosition, childPosition), !expandedStates.get(positionKey(groupPosition, childPosition), false));
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Packs both positions into one key. For example, group 2 and child 7 give 200007. Keys stay
     * unique while childPosition is below 100000.
     */
    private int positionKey(int groupPosition, int childPosition) {
        return groupPosition * 100000 + childPosition;
    }

    @Override
    public Object[] getSections() {
        return sectionNames;
    }

    public void setDelegate(ReportGroupDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Copies airportShortId from each report in list order, so index i matches group i.
     */
    private String[] getAirportShortIds() {
        String[] names = new String[this.airports.size()];
        int i = 0;
        for(AirportReport ar : this.airports) {
            names[i] = ar.airportShortId;
            i++;
        }
        return names;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        return section;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
