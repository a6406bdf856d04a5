package com.telterix.richmedia.model;

/** An app update answer (description, isMust, URL, version, productID) under generic names. */
public class UpdateInfo {
	private String title;
	private int size;
	private String url;
	private String coverUrl;
	private String tag;
	private int index;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public int getIndex() {
		return index;
	}
}
