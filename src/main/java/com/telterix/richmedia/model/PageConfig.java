package com.telterix.richmedia.model;

/** One promotion package of the packages gallery. */
public class PageConfig {
	private String id;
	private String name;
	private String type;
	private String coverUrl;
	private String iconUrl;
	private String price;
	private String code;
	private String timeinfo;
	private String extra;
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

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setTimeinfo(String timeinfo) {
		this.timeinfo = timeinfo;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getSummary() {
		return summary;
	}
}
