/*
 * Eleven string fields for one recommended entry, with no logic beyond accessors.
 * HeadGalleryAdapter reads coverUrl for each carousel cell. Every other field is stored and
 * returned unchanged, null until set.
 */
package com.telterix.richmedia.model;

/** One recommended issue: source, page range, cover, names, click and web links. */
public class RecommendModel {
	private String bookSourceId;
	private String sourceUrl;
	/**
	 * The begin and end numbers are strings. A reader must parse them before computing a range,
	 * and Integer.parseInt throws on null or non-numeric text.
	 */
	private String beginNum;
	private String endNum;
	/**
	 * HeadGalleryAdapter appends a width query to this address, so a.jpg becomes a.jpg?width=720
	 * on a 720x1280 device.
	 */
	private String coverUrl;
	private String name;
	private String pagePic;
	private String publicationName;
	private String clickUrl;
	/**
	 * A flag kept as text, so tests on it compare strings, and "1" and "true" differ.
	 */
	private String webFlag;
	private String webUrl;

	public String getBookSourceId() {
		return bookSourceId;
	}

	public void setBookSourceId(String bookSourceId) {
		this.bookSourceId = bookSourceId;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getBeginNum() {
		return beginNum;
	}

	public void setBeginNum(String beginNum) {
		this.beginNum = beginNum;
	}

	public String getEndNum() {
		return endNum;
	}

	public void setEndNum(String endNum) {
		this.endNum = endNum;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPagePic() {
		return pagePic;
	}

	public void setPagePic(String pagePic) {
		this.pagePic = pagePic;
	}

	public String getPublicationName() {
		return publicationName;
	}

	public void setPublicationName(String publicationName) {
		this.publicationName = publicationName;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getWebFlag() {
		return webFlag;
	}

	public void setWebFlag(String webFlag) {
		this.webFlag = webFlag;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
}
