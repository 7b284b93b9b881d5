/*
 * Runs on an AsyncTask worker thread: doInBackground encodes the whole form body before it opens
 * any connection, writes the body, then reads the reply to its end. A network failure never
 * reaches the caller as an exception; it sees only the null result.
 */
package com.vallarix.volvo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts its fields form-encoded (UTF-8) to the URL given to execute and hands the reply body to
 * onPostExecute, or null when the post fails.
 */
public class WSSendPostService extends AsyncTask<String, Integer, String> {

	private static final String LOGTAG = "WSSendPostService";

	/**
	 * Held by reference and read only when doInBackground runs, so changes made to the map before
	 * execute still go into the post.
	 */
	private HashMap<String, String> params;

	public WSSendPostService(HashMap<String, String> theParams) {
		this.params = theParams;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			StringBuilder form = new StringBuilder();
			// HashMap iteration order is unspecified, so the order of fields in the body is not
			// fixed. Keys and values must be non-null, as URLEncoder.encode rejects null.
			for (Map.Entry<String, String> me : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(me.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(me.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");

			// Only the first URL given to execute is used; execute needs at least one.
			HttpURLConnection httpConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setDoOutput(true);
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream outStream = httpConnection.getOutputStream();
			outStream.write(body);
			outStream.close();

			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			// HttpURLConnection throws IOException here for an error status, so an error reply
			// also ends in the null result.
			InputStream in = httpConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			httpConnection.disconnect();
			return reply.toString("UTF-8");
		} catch (IOException e) {
			Log.e(LOGTAG, "post failed: " + e);
			return null;
		}
	}
}
