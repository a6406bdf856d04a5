/*
 * Eight string fields with plain accessors. Every value is stored by reference exactly as supplied
 * and starts as null.
 */
package com.telterix.richmedia.model;

/** An Alipay order answer (partner, seller, notify URL, order id, keys, price, status) under generic names. */
public class NewsItem {
	private String title;
	private String subtitle;
	private String source;
	/**
	 * The date is kept as raw text, so comparing or sorting items by it needs parsing first.
	 */
	private String date;
	/**
	 * The image address is stored unchecked, so an empty or relative value reaches whoever loads
	 * it unchanged.
	 */
	private String imageUrl;
	private String author;
	private String summary;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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

	public void setLink(String link) {
		this.link = link;
	}
}
