/*
 * Five string fields plus an int count, each stored as given. The strings read null and count
 * reads 0 until set.
 */
package com.telterix.richmedia.model;

/** A user answer (email, session id, sex, region, phone) with its result code as count. */
public class UserInfo {
	private String id;
	private String name;
	/**
	 * The label is free text stored unchecked.
	 */
	private String label;
	private String imageUrl;
	private String url;
	/**
	 * A primitive, so an unset count cannot be told apart from a real 0.
	 */
	private int count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
