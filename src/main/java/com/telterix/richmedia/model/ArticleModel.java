/*
 * Holds three tracking addresses as plain strings. Each getter returns null until its setter has
 * been called, and nothing is parsed or checked.
 */
package com.telterix.richmedia.model;

/** One page's ad tracking URLs: click, view and show. */
public class ArticleModel {
	private String clickUrl;
	private String viewUrl;
	private String ptShowUrl;

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getViewUrl() {
		return viewUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}

	public String getPtShowUrl() {
		return ptShowUrl;
	}

	public void setPtShowUrl(String ptShowUrl) {
		this.ptShowUrl = ptShowUrl;
	}
}
