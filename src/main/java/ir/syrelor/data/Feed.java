/*
 * Holds one feed entry and fetches entries from the server as JSON. getAllFeeds and getSingleFeeds
 * build GET parameters, send them through Internet.sendGetRequest, and pass the response to
 * parseFeeds or parseSingleFeeds. Those parsers fill Feed objects through the setters. List
 * entries carry no description; only the single-entry path sets it.
 */
package ir.syrelor.data;

import android.content.Context;

import ir.syrelor.internet.Internet;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feed {

	private String id;
	private String title;
	private String url;
	private String create_time;
	private String description;

	public static ArrayList<Feed> parseFeeds(String json) throws JSONException {

		ArrayList<Feed> feeds = new ArrayList<Feed>();

		// The response must be a JSON array of objects, and an empty array gives an empty list. A
		// missing id, title, url or create_time key makes getString throw JSONException.
		JSONArray jsonFeeds = new JSONArray(json);
		for (int i = 0; i < jsonFeeds.length(); i++) {
			JSONObject obj = jsonFeeds.getJSONObject(i);
			Feed feed = new Feed();
			feed.setId(obj.getString("id"));
			feed.setTitle(obj.getString("title"));
			feed.setUrl(obj.getString("url"));
			feed.setCreate_time(obj.getString("create_time"));
			feeds.add(feed);
		}
		return feeds;
	}

	public static Feed parseSingleFeeds(String json) throws JSONException {

		JSONObject obj = new JSONObject(json);
		Feed feed = new Feed();
		feed.setId(obj.getString("id"));
		feed.setTitle(obj.getString("title"));
		// The description field is itself JSON text: the object it holds is parsed again, and its
		// "text" value replaces the raw string. A description that is not a JSON object with a
		// "text" key throws JSONException.
		feed.setDescription(obj.getString("description"));
		feed.setDescription(new JSONObject(feed.getDescription()).getString("text"));
		feed.setUrl(obj.getString("url"));
		feed.setCreate_time(obj.getString("create_time"));
		return feed;
	}

	public static ArrayList<Feed> getAllFeeds(Context context, String page, String category) throws ClientProtocolException, IOException,
			JSONException {

		ArrayList<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();

		urlParams.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
		urlParams.add(new BasicNameValuePair("name", "syrelor"));
		// page and category go to the server unchanged as the RssFeed_page and category
		// parameters.
		urlParams.add(new BasicNameValuePair("RssFeed_page", page));
		urlParams.add(new BasicNameValuePair("category", category));

		String json = Internet.sendGetRequest(context, Internet.BASE_ADDRESS + "/" + Internet.GET_FEEDS, urlParams);
		return parseFeeds(json);
	}

	public static Feed getSingleFeeds(Context context, String id) throws ClientProtocolException, IOException, JSONException {

		ArrayList<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();

		urlParams.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
		urlParams.add(new BasicNameValuePair("name", "syrelor"));
		urlParams.add(new BasicNameValuePair("id", id));

		// The same key and name parameters as the list request, plus the entry id, are sent to the
		// GET_SINGLE_FEEDS path.
		String json = Internet.sendGetRequest(context, Internet.BASE_ADDRESS + "/" + Internet.GET_SINGLE_FEEDS, urlParams);
		return parseSingleFeeds(json);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
