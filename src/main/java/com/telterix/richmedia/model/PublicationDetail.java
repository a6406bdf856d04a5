/*
 * Holds one issue's data as twenty-two strings plus two int fields, with no logic beyond
 * accessors. MyMagazineAdapter reads three of them for its grid: status as the cover address, id
 * as the caption and count as the delete-mark switch. Because count and index are primitives, they
 * read 0 rather than null when never set, and the adapter treats 0 as not marked.
 */
package com.telterix.richmedia.model;

/** One issue's price, purchase and order details. */
public class PublicationDetail {
	private String thumbnail;
	/**
	 * MyMagazineAdapter treats this value as an image address, passing it through gridCoverUrl
	 * before loading.
	 */
	private String status;
	private String badge;
	/**
	 * Shown verbatim as the cell text by MyMagazineAdapter.
	 */
	private String id;
	private String tag;
	/**
	 * The update time and version are text, so comparing two of them needs parsing; as strings,
	 * "1.10" sorts before "1.9".
	 */
	private String lastUpdate;
	private String version;
	private String title;
	private String author;
	private String category;
	private String publishDate;
	private String description;
	private String summary;
	private String region;
	private String language;
	private String coverUrl;
	private String iconUrl;
	private String link;
	private String note;
	private String sourceName;
	private String keywords;
	private String sourceUrl;
	/**
	 * MyMagazineAdapter shows the delete mark only when this equals 1 and edit mode is on. The
	 * default 0, and any other value, leave the mark hidden.
	 */
	private int count;
	/**
	 * Defaults to 0 like count, and nothing in this class bounds it.
	 */
	private int index;

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
