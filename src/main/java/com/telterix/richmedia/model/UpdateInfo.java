/*
 * Holds an update answer's fields, with the setters first and the getters after. isMust and index
 * are ints that read 0 when never set; the rest are strings that read null.
 */
package com.telterix.richmedia.model;

/** An app update answer: description, isMust, URL, version and productID. */
public class UpdateInfo {
	private String description;
	private int isMust;
	private String url;
	/**
	 * The version is text, so deciding whether it is newer needs parsing; as strings, "1.10" sorts
	 * before "1.9".
	 */
	private String version;
	private String productId;
	private int index;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsMust(int isMust) {
		this.isMust = isMust;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDescription() {
		return description;
	}

	public int getIsMust() {
		return isMust;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public int getIndex() {
		return index;
	}
}
