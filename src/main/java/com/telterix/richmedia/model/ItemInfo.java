/*
 * Five string fields held as given, each null until set; no field is parsed or validated.
 */
package com.telterix.richmedia.model;

/** One subscription or order of the user. */
public class ItemInfo {
	private String desc;
	private String id;
	private String title;
	private String url;
	/**
	 * Image and link addresses are kept verbatim, and loading or opening them is left to the
	 * caller.
	 */
	private String imageUrl;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
