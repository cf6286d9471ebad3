package info.applicate.airportsapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.WeatherReport;
import info.applicate.airportsapp.tasks.data.DownloadWeather;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.TaskUtils;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class WeatherOverlayView extends ScrollView implements View.OnClickListener {

	/**
	 * Used to load weather data
	 */
	DownloadWeather weatherTask = null;

	protected ProgressBar mProgressView;

	protected RelativeLayout mWeatherContent;

	protected LinearLayout mContentView;

	/**
	 * A view holder class containing all needed views to show weather data
	 */
    static class ViewHolder {

        TextView metarView;
		TextView tafView;

    }

	/**
	 * Currently active airport
	 */
	private Airport airport;

	/**
	 * Controls if the overlay should be hidden
	 */
	private boolean hidden = false;

	/**
	 * Controls if we do not have (and cannot load) weather for this airport
	 */
	private boolean weatherMissing = false;

	public WeatherOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public WeatherOverlayView(Context context) {
		this(context, null);
	}

	public WeatherOverlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Bound once inflated, so a report that comes before the first layout (or while the
		// overlay is hidden) is shown instead of loaded again.
		mProgressView = ButterKnife.findById(this, R.id.weather_progressbar);
		mContentView = ButterKnife.findById(this, R.id.weather_overlay_content);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Views are looked up on every layout pass; built without its layout's children the
		// fields stay null, so code using them must check for null first.
		mProgressView = ButterKnife.findById(this, R.id.weather_progressbar);
		mContentView = ButterKnife.findById(this, R.id.weather_overlay_content);
		mWeatherContent = ButterKnife.findById(this, R.id.weather_content);

		// reload weather on tap
		mWeatherContent.setOnClickListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// cancel task, if running
		if (weatherTask != null) {
			weatherTask.cancel(true);
		}
	}

	/**
	 * Handles visibility of this overlay
	 */
	public boolean handleVisibility() {
		// The global overlay flag is copied on each call, so a change elsewhere only takes effect
		// when this is called again.
		this.hidden = !DataManager.getInstance().isOverlayVisible;

		// Missing weather takes priority over the visibility flag and keeps the overlay hidden.
		if (weatherMissing) {
			hideOverlay();
			return false;
		} else if (hidden) {
			hideOverlay();
			return false;
		} else {
			showOverlay();
			return true;
		}
	}

	/**
	 * Update the weather data for this airport
	 */
	public void setAirport(Airport airport) {

		// cancel task, if running
		 if (weatherTask != null) {
			 // Cancels the load for the previous airport so its late result cannot overwrite the
			 // new one.
			 weatherTask.cancel(true);
		 }		 
		
		// show overlay if internet connection is available
		if (Utils.isOnline(getContext())) {
			showOverlay();
		}
		
		this.airport = airport;
		loadWeather(false);
	}

	/**
	 * Update the weather data in this overlay
	 */
	public void setView(WeatherReport report) {
		// hide the overlay if no report is available
		if (report == null) {
			hideOverlay();
			weatherMissing  = true;
			return;
		} else {
			// display the overlay
			showOverlay();

			// Both views are null when the overlay has no children to bind, so the report cannot
			// be drawn and a fresh load is started instead.
			if (mProgressView == null && mContentView == null){
				loadWeather(false);
			} else {

				// set visibilities
				showContent();

				ViewHolder holder = new ViewHolder();

				// initialize METAR/TAF text
				holder.metarView = ButterKnife.findById(this, R.id.METAR_text);
				holder.tafView = ButterKnife.findById(this, R.id.TAF_text);

				// beautify METAR/TAF
				report.METAR = AirportUtilities.formatWeatherData(report.METAR, false).get(0);
				report.TAF = AirportUtilities.formatWeatherData(report.TAF, false).get(0);

				// current time
				GregorianCalendar currentCutoffDate = new GregorianCalendar(Utils.utcTimeZone());

				// set report color
				if (report.METAR != null && !report.METAR.equals("") && report.METAR.length() > 2) {

					int metarColor = validColor;

					Calendar issueTime = AirportUtilities.issueTimestampForWeatherData(report.METAR);

					// cutoff date for current weather data - one hour from now
					if (Utils.differenceBetweenTwoCalendars(currentCutoffDate, issueTime) >= 60) {
						metarColor = invalidColor;
					}

					holder.metarView.setText(report.METAR);
					holder.metarView.setTextColor(metarColor);
				} else {
					holder.metarView.setTextColor(validColor);

					// Null data yields the no-cache message and data of 2 characters or fewer
					// yields the not-found message.
					holder.metarView.setText(errorMessage(report.METAR, "METAR"));
				}

				if (report.TAF != null && !report.TAF.equals("") && report.TAF.length() > 2) {
					int tafColor = validColor;

					Calendar endTime = AirportUtilities.endTimestampForTAF(report.TAF);

					// cutoff date for TAF weather data, based on its validity end time
					if (Utils.differenceBetweenTwoCalendars(currentCutoffDate, endTime) >= 0) {
						tafColor = invalidColor;
					}

					holder.tafView.setTextColor(tafColor);
					holder.tafView.setText(report.TAF);
				} else {
					holder.tafView.setTextColor(validColor);
					holder.tafView.setText(errorMessage(report.TAF, "TAF"));
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Taps while offline are ignored; a tap forces a download that skips the cache.
		if (Utils.isOnline(getContext())) {
			loadWeather(true);
		}
	}

	/**
	 * Display loading screen
	 */
	private void showLoading() {
		mProgressView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
	}

	/**
	 * Builds an error message, if needed
	 */
	private String errorMessage(String weatherData, String type){

		if (weatherData == null){
			return String.format(getResources().getString(R.string.weather_no_cache), type);
		} else if (weatherData.length() < 3){
			return String.format(getResources().getString(R.string.weather_not_found), type);
		}

		return null;
	}

	/**
	 * Display weather data
	 */
	private void showContent() {
		mProgressView.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Display the overlay
	 */
	private void showOverlay() {
		// display overlay if its visible
		if (DataManager.getInstance().isOverlayVisible) {
			setVisibility(View.VISIBLE);
		}
		
		// Any successful show clears the missing flag, even if the global flag kept the view from
		// becoming visible.
		weatherMissing = false;
	}

	/**
	 * Hide the overlay
	 */
	private void hideOverlay() {
		setVisibility(View.GONE);
	}

	/**
	 * Loads a current weather report
	 */
	private void loadWeather(boolean ignoreCache) {
		// The spinner is shown only once views exist and the device is online, but the download is
		// started either way.
		if (mProgressView != null && mContentView != null && Utils.isOnline(getContext())) {
			showLoading();
		}

        ArrayList<Airport> airports = new ArrayList<>();
        airports.add(airport);

		// A new task is created on every call, because the field holds only the latest one for
		// cancellation.
		weatherTask = new DownloadWeather(getContext(), downloadListener, ignoreCache);

        TaskUtils.executeAsyncTask(weatherTask, airports);
	}

	// listener for download finished event
	DownloadWeather.OnDownloadWeatherListener downloadListener = new DownloadWeather.OnDownloadWeatherListener() {
		@Override
		public void onDownloadWeatherFinished(HashMap<String, WeatherReport> weatherReports) {
			// Reports come back keyed by ICAO identifier; a missing key gives null, which setView
			// treats as no weather and hides the overlay.
			setView(weatherReports.get(airport.icaoIdentifier));
		}
	};

	// colors for valid and outdated weather data
	private final int invalidColor = getResources().getColor(R.color.red_invalid);
	private final int validColor = getResources().getColor(R.color.white);

}
