/*
 * Fetches server data with HTTP GET and keeps a disk copy of each response, keyed by the MD5 hash
 * of the full request URL. sendGetRequest appends the app key to the parameters and builds the
 * URL. It then asks isConnect, which rewrites the two shared static connection flags on every
 * call. When offline it reads the cached file for that URL. When online it runs the request,
 * streams the body into the cache through cacheRequest, and reads the text back from that file.
 */
package ir.syrelor.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.syrelor.R;
import ir.syrelor.data.Config;
import ir.syrelor.data.Logg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Internet {
	/**
	 * The server roots come from JVM system properties, and the literal defaults apply when a
	 * property is unset.
	 */
	public static final String BASE_ADDRESS = System.getProperty("syrelor.base_address", "http://www.feedserver.example");
	public static final String GET_FEEDS = "app/feedList";
	public static final String GET_SINGLE_FEEDS = "app/feedView";
	public static final String PODCASTS_ADDRESS=System.getProperty("syrelor.podcasts_address", "http://podcasts.example/podcast");
	public final static String APP_NAME = "syrelor";
	public final static String APP_KEY = "YOUR_APP_KEY";
	/**
	 * Only updateConnectedFlags writes these, and it writes both together. At most one is true,
	 * because a network has a single type.
	 */
	private static boolean wifiConnect, mobileConnect;

	public static boolean isConnect(Context context) {
		updateConnectedFlags(context);
		return wifiConnect||mobileConnect;
	}

	private static void updateConnectedFlags(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is handled here the
		// same as a network that is not connected.
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			// A connected network that is neither wifi nor mobile leaves both flags false, so
			// isConnect reports no connection.
			wifiConnect = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
			mobileConnect = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		} else {
			wifiConnect = false;
			mobileConnect = false;
		}
	}

	public static String sendGetRequest(Context context, String getAdr,
			ArrayList<BasicNameValuePair> data) throws ClientProtocolException,
			IOException {
		String content;
		// This adds to the caller's own list, so passing the same list twice repeats appkey and
		// changes the URL, and with it the cache key.
		data.add(new BasicNameValuePair("appkey", Internet.APP_KEY));
		String paramString = URLEncodedUtils.format(data, "utf-8");
		// For example, getAdr "base/app/feedList" with data [page=1] gives
		// "base/app/feedList?page=1&appkey=<key>". The whole string is hashed for the cache, so
		// parameter order matters too.
		String address = getAdr + "?" + paramString;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(address);
		Logg.i("sendGet address " + address + "   " + data.size());

		if (!Internet.isConnect(context)) {
			Logg.i("!Internet.isConnect(context)");
			// Offline, the body comes only from the file saved by an earlier online call with the
			// identical URL.
			InputStream cachedStream = checkCache(context, address);

			content = convertInputStreamToString(cachedStream);
		} else {
			httpGet.setHeader("User-Agent", "reader.example/rssfeedreader/"
					+ context.getResources().getString(R.string.version));
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The body is written to the cache before it is read. The text returned is therefore
			// what the cache now holds for this URL.
			InputStream inputStream = cacheRequest(context, address,
					entity.getContent());
			content = convertInputStreamToString(inputStream);
			Logg.i("sendGet content " + content);
		}

		return content;
	}

	public static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		StringBuilder result = new StringBuilder();
		// readLine drops line terminators, and each line gets back a single '\n'. CRLF input
		// becomes LF, and any non-empty result ends with a newline.
		while ((line = bufferedReader.readLine()) != null)
			result.append(line).append('\n');
		bufferedReader.close();

		return result.toString();
	}

	public static InputStream checkCache(Context context, String address) {
		InputStream ins = null;
		// The same naming is used in cacheRequest, so both paths resolve one URL to the same file
		// in the app cache directory.
		String cfileAddress = context.getCacheDir() + "/"
				+ Config.hash(address, "MD5");
		File cFile = new File(cfileAddress);
		if (cFile.exists()) {
			try {
				ins = new FileInputStream(cFile);
				Logg.i("request cached " + address);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// This is null when no file exists for the address or it cannot be opened.
		return ins;
	}

	public static InputStream cacheRequest(Context context, String address,
			InputStream inputStream) {
		String cfileAddress = context.getCacheDir() + "/"
				+ Config.hash(address, "MD5");
		File cFile = new File(cfileAddress);
		try {
			if (!cFile.getParentFile().exists()) {
				cFile.getParentFile().mkdirs();
			}
			if (!cFile.exists()) {
				cFile.createNewFile();

			}
			// FileOutputStream truncates an existing file, so a fresh response replaces the older
			// one completely.
			OutputStream output = new FileOutputStream(cFile);

			byte[] buffer = new byte[1024];
			int length = 0;
			// The copy runs in 1 KB chunks. read returns -1 at end of stream, which ends the loop.
			while ((length = inputStream.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.close();
			inputStream.close();

			// The caller gets a new stream on the written file, and null if any step of writing
			// threw IOException.
			return new FileInputStream(cFile);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

}
