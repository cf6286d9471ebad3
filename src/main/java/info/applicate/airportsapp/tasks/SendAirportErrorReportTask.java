/*
 * Posts an error report to the report server as a signed, URL-encoded form and tells the user by
 * toast whether it was accepted. doInBackground encodes the map passed to execute with its keys
 * sorted, appends a signature from Utils.hmacWithKey as the id field, and sends the form. It
 * returns the trimmed response body, or null on failure. onPostExecute treats only the reply "1"
 * as success and shows nothing if the context is gone or the task was cancelled.
 */
package info.applicate.airportsapp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

public class SendAirportErrorReportTask extends AsyncTask<HashMap<String, String>, Void, String> {
    protected final WeakReference<Context> contextRef;

    public SendAirportErrorReportTask(Context c) {
        contextRef = new WeakReference<Context>(c);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(HashMap<String, String>... params) {
        HashMap<String, String> post_data = params[0];
        String url = String.format("%s/submit.php", Utils.serverUrl("https://submit.reports.example"));
        String encoded_data = "";
        String signature = "";

        // Sort the data keys so the signature is computed over a stable order
        String[] post_data_keys = post_data.keySet().toArray(new String[post_data.size()]);
        Arrays.sort(post_data_keys);

        // Cycle through each of the data parameters, constructing the
        // request's post data
        for (String key : post_data_keys) {
            String data;
            try {
                // Each pair ends in '&', and URLEncoder's '+' for a space and its unencoded '*'
                // are rewritten, so {b="1", a="x y*"} becomes "a=x%20y%2A&b=1&" before the id is
                // appended.
                data = String.format("%s=%s&", key,
                        URLEncoder.encode(post_data.get(key), "UTF-8").replaceAll("\\+", "%20").replaceAll("\\*", "%2A"));
                encoded_data += data;
            } catch (UnsupportedEncodingException e) {
                // A value that fails to encode is left out of both the body and the signature.
                e.printStackTrace();
            }
        }

        // Sign it with our shared key
        signature = Utils.hmacWithKey(encoded_data);

        // Append the signature as the "id" parameter
        encoded_data += String.format("id=%s", signature);

        // Now, format the request as a POST method.
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            // writeBytes keeps only the low byte of each char, which is enough for the
            // percent-encoded pairs because they are ASCII.
            DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());
            out.writeBytes(encoded_data);
            out.flush();
            out.close();

            InputStreamReader isr = new InputStreamReader(httpConn.getInputStream());
            BufferedReader br = new BufferedReader(isr, 100000);
            StringBuilder response = new StringBuilder();

            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined with single spaces and the result is trimmed, so a one-line
                // reply "1" comes out as exactly "1".
                response.append(" ").append(line);
            }
            String result = response.toString().trim();

            httpConn.disconnect();
            isr.close();
            br.close();
            return result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpConn != null) httpConn.disconnect();
        }
        // Reached only after a caught failure; onPostExecute shows the failure message for null.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Null becomes empty so the equals check below cannot throw and falls through to the
        // failure message.
        if (result == null) {
            result = "";
        }

        Context context = contextRef.get();
        if (context != null) {
            String message;
            if (result.equals("1")) {
                message = context.getString(R.string.alert_report_db_error_success);
            } else {
                message = context.getString(R.string.alert_report_db_error_fail);
            }
            if (!isCancelled()) {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

}
