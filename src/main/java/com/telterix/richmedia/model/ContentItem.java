/*
 * Four string fields with no validation. The setters store the given references, and the two
 * getters return them, null by default.
 */
package com.telterix.richmedia.model;

/** A linked picture: id, image URL, content and title. */
public class ContentItem {
	private String id;
	/**
	 * Stored as given, with no URL checking here.
	 */
	private String imageUrl;
	private String content;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
