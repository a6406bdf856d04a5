/*
 * Ten string fields holding one record's details, nested inside BehaviorRecord through its info
 * field. Values are stored as given, with no parsing or checks.
 */
package com.telterix.richmedia.model;

/** The event details of a statistics or crash record. */
public class ExtraInfo {
	private String name;
	private String author;
	private String summary;
	/**
	 * Dates are text in whatever form the producer wrote, and nothing here parses or orders them.
	 */
	private String date;
	private String url;
	private String category;
	private String language;
	/**
	 * Color is kept as a string as well, so any numeric colour value must be parsed by the reader.
	 */
	private String color;
	private String region;
	private String tag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getRegion() {
		return region;
	}

	public String getTag() {
		return tag;
	}
}
