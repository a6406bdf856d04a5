/*
 * Carries one record as nine string fields plus a nested ExtraInfo. Nothing is validated or
 * copied: the setters store exactly the references given, and the getters hand them back.
 */
package com.telterix.richmedia.model;

/** One statistics or crash record: device and app fields plus its event details. */
public class BehaviorRecord {
	private String url;
	private String date;
	private String region;
	private String author;
	private String category;
	private String language;
	private String summary;
	private String title;
	/**
	 * This class offers no setter for separator, so getSeparator returns whatever the field holds,
	 * null by default.
	 */
	private String separator;
	/**
	 * Held by reference, so changes made to the ExtraInfo after setInfo show through getInfo.
	 */
	private ExtraInfo info;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSeparator() {
		return separator;
	}

	public ExtraInfo getInfo() {
		return info;
	}

	public void setInfo(ExtraInfo info) {
		this.info = info;
	}
}
