/*
 * Sends a user's airport report to a server as a signed form POST and tells the user the outcome
 * through a toast. A caller builds the start intent with newIntent, which packs the report fields
 * into a serializable map. onHandleIntent runs on the service's worker thread. It checks
 * connectivity, form-encodes the fields in sorted key order, appends a hash of that encoded
 * string, posts it, and reads the reply. Toasts are posted through a Handler that onStartCommand
 * creates on the main thread, so they are never shown from the worker thread.
 */
package info.applicate.airportsapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

public class SendAirportReport extends IntentService {

    /**
     * Created in onStartCommand, which runs on the main thread, so runnables posted here run on
     * the main looper; showToast relies on it being set before onHandleIntent runs.
     */
    private Handler handler;
    /**
     * Extra key under which newIntent stores the report map and onHandleIntent reads it back with
     * getSerializableExtra.
     */
    public static final String ARG_DATA = "argDataError";

    public SendAirportReport() {
        super("SendAirportReport");
    }

    /**
     * The HashMap goes in as a Serializable extra, which is why onHandleIntent needs an unchecked
     * cast to read it.
     */
    public static Intent newIntent(Context context, HashMap<String, String> data) {
        Intent intent = new Intent(context, SendAirportReport.class);
        intent.putExtra(ARG_DATA, data);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A fresh Handler bound to the calling thread's looper is made on every start command,
        // before the superclass queues the intent for the worker thread.
        handler = new Handler();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // When offline the report is dropped: the user sees a toast and nothing is sent or
        // retried.
        if (!Utils.isOnline(this)) {
            showToast(getString(R.string.alert_no_internet_two));
            return;
        }

        // Get data from intent
        @SuppressWarnings("unchecked")
        HashMap<String, String> data = (HashMap<String, String>)intent.getSerializableExtra(ARG_DATA);

        // The URL for making the POST request
        final String url = String.format("%s/submit.php", Utils.serverUrl("https://reports.example"));

        // Encode post parameters
        String postData = "";
        String[] keys = data.keySet().toArray(new String[data.size()]);
        // Sorting the keys gives the same encoded string for the same map regardless of HashMap
        // iteration order, so the hash computed below is reproducible.
        Arrays.sort(keys);
        for (String key : keys) {
            try {
                // Values are percent-encoded as UTF-8, then '+' and '*' are rewritten; for example
                // "a b*c" encodes to "a+b*c" and ends as "a%20b%2Ac".
                String keyValue = URLEncoder.encode(data.get(key), "UTF-8");
                keyValue = keyValue.replaceAll("\\+", "%20");
                keyValue = keyValue.replaceAll("\\*", "%2A");
                // Each pair keeps a trailing '&', so with keys code=y and name=x the string
                // becomes "code=y&name=x&", and the id pair appended below needs no separator.
                postData += String.format("%s=%s&", key, keyValue);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The hash covers the encoded pairs including the trailing '&', but not the id pair
        // itself.
        String hash = Utils.hmacWithKey(postData);
        postData += String.format("id=%s", hash);

        // Send POST request
        HttpURLConnection connection = null;
        InputStreamReader in = null;
        String response = "";
        BufferedReader buffer = null;
        try {

            URL urlObj = new URL(url);
            connection = (HttpURLConnection)urlObj.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches (false);

            // Send post data
            DataOutputStream dataOut = new DataOutputStream(connection.getOutputStream());
            // writeBytes sends only the low byte of each char, which matches the percent-encoded
            // values since they are plain ASCII.
            dataOut.writeBytes(postData);
            dataOut.flush();
            dataOut.close();

            // Read response
            in = new InputStreamReader(connection.getInputStream());
            // Each response line is prefixed with a space and the result is trimmed, so a reply of
            // "1\n" becomes "1".
            buffer = new BufferedReader(in, 100000);
            StringBuilder responseBuilder = new StringBuilder();
            String line;
            while ((line = buffer.readLine()) != null) {
                responseBuilder.append(" ");
                responseBuilder.append(line);
            }
            response = responseBuilder.toString();
            response = response.trim();

            connection.disconnect();
            in.close();
            buffer.close();
        }
        catch (MalformedURLException exception) {
            exception.printStackTrace();
        }
        catch (ProtocolException exception) {
            exception.printStackTrace();
        }
        catch (IOException exception) {
            exception.printStackTrace();
        }
        finally {
            // Releases whatever was opened even when an exception cut the try block short; on any
            // failure response stays empty.
            if (connection != null) {
                try {
                    connection.disconnect();
                }
                catch (NullPointerException exception) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }

            if (buffer != null) {
                try {
                    buffer.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }

        // Handle response and show message
        String message;
        // Only an exact "1" counts as success; an empty response from a failed request falls to
        // the failure message.
        if (response.equals("1")) {
            message = getString(R.string.alert_report_db_error_success);
        }
        else {
            message = getString(R.string.alert_report_db_error_fail);
        }
        showToast(message);

    }

    private void showToast(final String message) {
        // Called from the worker thread, so the Toast is built and shown on the handler's
        // main-thread looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
