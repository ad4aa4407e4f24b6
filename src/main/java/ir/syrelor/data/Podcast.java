/*
 * Downloads the podcast XML feed and turns each item element into a Podcast object. getAllPodcasts
 * sends a GET request without parameters to Internet.PODCASTS_ADDRESS and parses the reply into a
 * DOM through XMLParser. It then copies child values and media attributes into the setters; the
 * rest of the class is plain getters and setters.
 */
package ir.syrelor.data;

import android.content.Context;

import ir.syrelor.internet.Internet;
import ir.syrelor.internet.XMLParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Podcast {

	private String id;
	private String title;
	private String link;
	private String description;
	private String duration;
	private String fileSize;
	private String directLink;
	private String thumbnail;

	public static ArrayList<Podcast> getAllPodcasts(Context context) throws ClientProtocolException, IOException {

		ArrayList<Podcast> podcasts = new ArrayList<Podcast>();

		ArrayList<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
		
		String xmlPage = Internet.sendGetRequest(context, Internet.PODCASTS_ADDRESS, urlParams); 

		// Logg.i has an empty body, so this line logs nothing.
		Logg.i("podcast   "+xmlPage);

		XMLParser xmlParse = new XMLParser();

		// Items are read in document order, and a feed with no item elements gives an empty list.
		NodeList nl = xmlParse.getDomElement(xmlPage).getElementsByTagName("item");

		for (int i = 0; i < nl.getLength(); i++) {
			Podcast podcast = new Podcast();

			Element element = (Element) nl.item(i);

			// Child text is looked up by tag name through XMLParser.getValue on the current item
			// element.
			podcast.setId(xmlParse.getValue(element, "id"));
			podcast.setTitle(xmlParse.getValue(element, "title"));
			podcast.setLink(xmlParse.getValue(element, "link"));
			podcast.setDescription(xmlParse.getValue(element, "description"));

			// media content
			NodeList nlMedia = element.getElementsByTagName("media:content");
			// Each item must contain a media:content element with duration, fileSize and url
			// attributes, and only the first such element is read. If the element or an attribute
			// is missing, item(0) or getAttributeNode returns null and this line throws
			// NullPointerException.
			podcast.setDuration(((Element) nlMedia.item(0)).getAttributeNode("duration").getNodeValue());
			podcast.setFileSize(((Element) nlMedia.item(0)).getAttributeNode("fileSize").getNodeValue());
			podcast.setDirectLink(((Element) nlMedia.item(0)).getAttributeNode("url").getNodeValue());

			// media thumbnail
			NodeList nlthumbnail = element.getElementsByTagName("media:thumbnail");
			// The same holds for media:thumbnail, whose first element supplies the thumbnail url.
			podcast.setThumbnail(((Element) nlthumbnail.item(0)).getAttributeNode("url").getNodeValue());

			podcasts.add(podcast);
		}
		return podcasts;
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

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getDirectLink() {
		return directLink;
	}

	public void setDirectLink(String directLink) {
		this.directLink = directLink;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

}
