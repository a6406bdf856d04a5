/*
 * Six string fields describing one package. Each is null until set, and nothing is checked or
 * converted.
 */
package com.telterix.richmedia.model;

/** One promotion package of the packages gallery. */
public class PageConfig {
	private String id;
	private String name;
	/**
	 * Type is free text. Branching on it means comparing strings, and equals is case-sensitive.
	 */
	private String type;
	private String coverUrl;
	/**
	 * Cover and detail addresses are kept verbatim for the caller to load or open.
	 */
	private String detailUrl;
	private String summary;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
