/*
 * Plain holder of six string fields describing a publication. No defaults are set, so every getter
 * returns null until the field is filled.
 */
package com.telterix.richmedia.model;

/** One publication (brand): id, name, update info, cover and icon, and its issue count. */
public class BrandsModel {
	private String publicationId;
	private String name;
	private String timeinfo;
	/**
	 * HomeAdapter reads this, rewrites it with gridCoverUrl and loads it as the grid cover.
	 */
	private String coverUrl;
	private String iconUrl;
	/**
	 * A count held as text, which must be parsed before any arithmetic.
	 */
	private String brandsNum;

	public String getPublicationId() {
		return publicationId;
	}

	public void setPublicationId(String publicationId) {
		this.publicationId = publicationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimeinfo() {
		return timeinfo;
	}

	public void setTimeinfo(String timeinfo) {
		this.timeinfo = timeinfo;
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

	public String getBrandsNum() {
		return brandsNum;
	}

	public void setBrandsNum(String brandsNum) {
		this.brandsNum = brandsNum;
	}
}
