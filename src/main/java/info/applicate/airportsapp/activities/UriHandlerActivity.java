/*
 * Handles a VIEW link that carries a comma-separated list of airport identifiers. Each identifier
 * is looked up in the airport provider by IATA or ICAO code, and each match becomes an Airport
 * holding only its ICAO identifier. The collected list opens page 0, through MainActivity extras
 * on tablets and through handlePageRequest otherwise. Intents with any other action show only the
 * layout.
 */
package info.applicate.airportsapp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.db.tables.AirportTable;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.models.Airport;

import java.util.ArrayList;

public class UriHandlerActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fragment);

    Intent intent = getIntent();
    String action = intent.getAction();

    if (Intent.ACTION_VIEW.equals(action)) {
      Uri data = intent.getData();
      // Everything after the first "?" is the id list; a link with no "?" (or no data) has none,
      // and a second "?" cuts the list short.
      String[] parts = String.valueOf(data).split("\\?");
      String[] airportCodes = parts.length > 1 ? parts[1].split(",") : new String[0];

      ArrayList<Airport> airportList = new ArrayList<>();
      Cursor result;
      for (String id : airportCodes) {
        // The same id is matched against both code columns, so one field can hold either kind of
        // code. An id with no match is skipped, and an id matching several rows adds only the
        // first row.
        result = getContentResolver().query(AirportDbProvider.CONTENT_URI, AirportTable.SIMPLE_QUERY, "IATAIdentifier=? OR ICAOIdentifier=?",
            new String[]{id, id}, null);
        if (result != null && result.moveToFirst()) {
          Airport airport = new Airport();
          airport.icaoIdentifier = result.getString(result.getColumnIndex("ICAOIdentifier"));
          airportList.add(airport);
        }
        // Each cursor is closed inside the loop, so only one is open at a time.
        if (result != null) {
          result.close();
        }
      }

      if (DataManager.getInstance().isTablet) {
        Intent mainDrawerIntent = new Intent(this, MainActivity.class);
        mainDrawerIntent.putParcelableArrayListExtra("argAirports", airportList);
        mainDrawerIntent.putExtra("argPageId", 0);
        startActivity(mainDrawerIntent);
      } else {
        handlePageRequest(0, airportList, false);
      }
    }
  }
}
