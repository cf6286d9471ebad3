package info.applicate.airportsapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.NotamWebviewActivity;
import info.applicate.airportsapp.adapters.ReportAdapter;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.AirportReport;
import info.applicate.airportsapp.models.NOTAMReport;
import info.applicate.airportsapp.models.WeatherReport;
import info.applicate.airportsapp.models.helper.AirportsError;
import info.applicate.airportsapp.tasks.data.DownloadNOTAM;
import info.applicate.airportsapp.tasks.data.DownloadWeather;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Weather and NOTAMs of one airport (its "weather" and "notam" tabs) or of a list of airports
 * (mode "report", page 21).
 */
public class AirportReportFragment extends BaseFragment implements ReportAdapter.ReportGroupDelegate,
        DownloadWeather.OnDownloadWeatherListener, DownloadNOTAM.OnDownloadNOTAMReportListener {

    private ArrayList<Airport> airports;
    private String mode;
    // null until their download has finished
    private HashMap<String, WeatherReport> weatherReports;
    private HashMap<String, NOTAMReport> notamReports;
    private int pendingDownloads;

    private ReportAdapter adapter;
    private ExpandableListView listView;
    private View progressView;
    private TextView errorView;

    public static AirportReportFragment newInstance(Airport airport, String mode) {
        ArrayList<Airport> airports = new ArrayList<>();
        airports.add(airport);
        return newInstance(airports, mode);
    }

    public static AirportReportFragment newInstance(ArrayList<Airport> airports, String mode) {
        AirportReportFragment fragment = new AirportReportFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("argAirports", airports);
        bundle.putString("argMode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The text shown instead of unusable weather data: null means nothing cached, else not found.
     */
    public static CharSequence weatherTextWithType(Context context, String data, String type) {
        return String.format(context.getString(data == null ? R.string.weather_no_cache : R.string.weather_not_found), type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        airports = getArguments().getParcelableArrayList("argAirports");
        mode = getArguments().getString("argMode");

        View rootView = inflater.inflate(R.layout.fragment_airport_report, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.report_list);
        progressView = rootView.findViewById(R.id.report_progress);
        errorView = (TextView) rootView.findViewById(R.id.report_error);

        adapter = new ReportAdapter(getActivity(), new ArrayList<AirportReport>(), inflater, mode,
                getResources().getColor(R.color.black), getResources().getColor(R.color.red_invalid),
                getString(R.string.notam_reports_unit));
        adapter.setDelegate(this);
        listView.setAdapter(adapter);

        pendingDownloads = 0;
        if (!mode.equals("notam")) {
            pendingDownloads++;
            TaskUtils.executeAsyncTask(new DownloadWeather(getActivity(), this, false), airports);
        }
        if (!mode.equals("weather")) {
            pendingDownloads++;
            TaskUtils.executeAsyncTask(new DownloadNOTAM(getActivity(), this, false), airports);
        }
        return rootView;
    }

    @Override
    public void onDownloadWeatherFinished(HashMap<String, WeatherReport> result) {
        for (WeatherReport report : result.values()) {
            // element 0 is the reflowed METAR, the rest its runway state groups
            ArrayList<String> metar = AirportUtilities.formatWeatherData(report.METAR, true);
            report.METAR = metar.remove(0);
            report.runwayStateGroups = metar;
            report.TAF = AirportUtilities.formatWeatherData(report.TAF, false).get(0);
        }
        weatherReports = result;
        showReports();
    }

    @Override
    public void onDownloadNOTAMReportFinished(HashMap<String, NOTAMReport> result, ArrayList<AirportsError> errors) {
        notamReports = result;
        String text = "";
        for (AirportsError error : errors) {
            text += error.getErrorMessage(getActivity()) + "\n";
        }
        errorView.setText(text.trim());
        errorView.setVisibility(errors.isEmpty() ? View.GONE : View.VISIBLE);
        showReports();
    }

    private void showReports() {
        if (--pendingDownloads == 0) {
            progressView.setVisibility(View.GONE);
        }
        ArrayList<AirportReport> reports = new ArrayList<>();
        for (Airport airport : airports) {
            AirportReport report = new AirportReport();
            report.airportId = airport.getLongIdentifierString();
            report.airportShortId = airport.getShortIdentifierString();
            if (weatherReports != null) {
                report.weatherReport = weatherReports.get(airport.icaoIdentifier);
                if (report.weatherReport == null) {
                    // nothing cached while offline
                    report.weatherReport = new WeatherReport();
                    report.weatherReport.METAR = null;
                    report.weatherReport.TAF = null;
                }
            }
            if (notamReports != null) {
                report.notamReport = notamReports.get(airport.icaoIdentifier);
            }
            reports.add(report);
        }
        adapter.setItems(reports);
        for (int i = 0; i < reports.size(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void showNotamInWebview(NOTAMReport notamReport, int selectedPosition) {
        startActivity(NotamWebviewActivity.newIntent(getActivity(), notamReport, selectedPosition));
    }

    @Override
    public void decodeSnowtam(String text) {
        ((HandlePageRequestListener) getActivity()).handlePageRequest(46, text, false);
    }

    @Override
    public void decodeRunway(ArrayList<String> runwayStateGroups) {
        ((HandlePageRequestListener) getActivity()).handlePageRequest(40, runwayStateGroups, false);
    }
}
