/*
 * Seven string fields describing one push message, stored as given with no parsing. Each reads
 * null until set.
 */
package com.telterix.richmedia.model;

/** One push message: issue id, content, time, publication id, type, source URL and title. */
public class PushMessage {
	/**
	 * Kept as text like publicationId, so ids compare as strings, not numbers.
	 */
	private String bookSourceId;
	private String content;
	/**
	 * Time is raw text, so ordering messages by it needs parsing first.
	 */
	private String time;
	private String publicationId;
	/**
	 * Type is free text. Branching on it compares strings, so case and spacing must match exactly.
	 */
	private String type;
	private String sourceUrl;
	private String title;

	public String getBookSourceId() {
		return bookSourceId;
	}

	public void setBookSourceId(String bookSourceId) {
		this.bookSourceId = bookSourceId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPublicationId() {
		return publicationId;
	}

	public void setPublicationId(String publicationId) {
		this.publicationId = publicationId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
