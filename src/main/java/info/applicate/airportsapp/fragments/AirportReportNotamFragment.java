/*
 * Renders one NOTAM of a parceled NOTAMReport as HTML in a WebView. newInstance stores the report
 * and an index into its reports list as arguments. onCreateView copies the report's identifier,
 * source and origin date, plus that one entry, into a fresh NOTAMReport. It then wraps that report
 * in the map and one-airport list that AirportDataReportTextGenerator.makeText takes, and loads
 * the returned text.
 */
package info.applicate.airportsapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.AirportReport;
import info.applicate.airportsapp.models.NOTAMReport;
import info.applicate.airportsapp.utils.AirportDataReportTextGenerator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One NOTAM of a report in full, as the report text of AirportDataReportTextGenerator.
 */
public class AirportReportNotamFragment extends BaseFragment {

    public static AirportReportNotamFragment newInstance(NOTAMReport report, int position) {
        AirportReportNotamFragment fragment = new AirportReportNotamFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argNotamReports", report);
        bundle.putInt("argPosition", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NOTAMReport report = getArguments().getParcelable("argNotamReports");

        NOTAMReport notam = new NOTAMReport();
        notam.airportIdentifier = report.airportIdentifier;
        notam.dataSource = report.dataSource;
        notam.originDate = report.originDate;
        // The stored position must be a valid index into report.reports. Position 2 puts only the
        // third entry into the new report, so the generated text covers that NOTAM alone.
        notam.reports.add(report.reports.get(getArguments().getInt("argPosition")));

        AirportReport airportReport = new AirportReport();
        airportReport.notamReport = notam;
        HashMap<String, AirportReport> results = new HashMap<>();
        // The map key and the lone Airport's ICAO identifier below are both
        // report.airportIdentifier.
        results.put(report.airportIdentifier, airportReport);
        Airport airport = new Airport();
        airport.icaoIdentifier = report.airportIdentifier;
        ArrayList<Airport> airports = new ArrayList<>();
        airports.add(airport);

        WebView webView = (WebView) inflater.inflate(R.layout.fragment_airport_report_notam, container, false);
        // Passes the user's NOTAM hours setting and the "notam" section name. A null base URL
        // loads the HTML with no page of origin.
        webView.loadDataWithBaseURL(null, AirportDataReportTextGenerator.makeText(getActivity(), results, airports,
                AirportsUserSettings.getNOTAMHours(getActivity()), "notam"), "text/html", "utf-8", null);
        return webView;
    }
}
