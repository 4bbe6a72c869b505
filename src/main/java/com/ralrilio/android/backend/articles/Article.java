/*
 * Holds one article as twelve string fields and carries it between Android components as a
 * Parcelable. Every field starts as an empty string, so a field that was never set reads as ""
 * rather than null, although the setters accept null. writeToParcel and the private Parcel
 * constructor must list the fields in the same order.
 */
package com.ralrilio.android.backend.articles;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

/**
 * An article (news, tip, video, step, answer...). Fields the service does not give stay empty
 * strings. The date is the service's "dd/MM/yyyy" string.
 */
public class Article implements Parcelable {

	/**
	 * Parcelable unmarshalling looks up this public static field by the name CREATOR, so it must
	 * keep that name.
	 */
	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		@Override
		public Article createFromParcel(Parcel source) {
			return new Article(source);
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};

	private String id = "";
	private String title = "";
	private String category = "";
	private String date = "";
	private String url = "";
	private String image = "";
	private String miniature = "";
	private String youtubeID = "";
	private String logo = "";
	private String logoUrl = "";
	private String icon = "";
	private String htmlContent = "";

	public Article() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a field written as null
	 * reads back as null, not "".
	 */
	private Article(Parcel source) {
		id = source.readString();
		title = source.readString();
		category = source.readString();
		date = source.readString();
		url = source.readString();
		image = source.readString();
		miniature = source.readString();
		youtubeID = source.readString();
		logo = source.readString();
		logoUrl = source.readString();
		icon = source.readString();
		htmlContent = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the contract with the Parcel constructor: inserting a field in only
		// one of the two shifts every later field.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(category);
		dest.writeString(date);
		dest.writeString(url);
		dest.writeString(image);
		dest.writeString(miniature);
		dest.writeString(youtubeID);
		dest.writeString(logo);
		dest.writeString(logoUrl);
		dest.writeString(icon);
		dest.writeString(htmlContent);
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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * "dd/MM/yyyy", as Formatting.formatDate reads it.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMiniature() {
		return miniature;
	}

	public void setMiniature(String miniature) {
		this.miniature = miniature;
	}

	public String getYoutubeID() {
		return youtubeID;
	}

	public void setYoutubeID(String youtubeID) {
		this.youtubeID = youtubeID;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	/**
	 * The content as plain text: markup removed, entities decoded, images dropped.
	 */
	public String getRawContent() {
		// Html.fromHtml turns each image tag into the object replacement character U+FFFC, and
		// removing it then trimming leaves only text; for example, "<p><img src=x> Hi</p>" gives
		// "Hi".
		return Html.fromHtml(htmlContent).toString().replace("\uFFFC", "").trim();
	}
}
