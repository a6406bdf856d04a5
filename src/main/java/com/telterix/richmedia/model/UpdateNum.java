/*
 * Three strings pairing a publication id with two counts kept as text.
 */
package com.telterix.richmedia.model;

/** A publication's seen and new issue counts, one row of brands_update_num. */
public class UpdateNum {
	private String publicationId;
	/**
	 * Both counts are strings, so comparing them needs Integer.parseInt, which throws on null or
	 * non-numeric text.
	 */
	private String oldNum;
	private String newNum;

	public String getPublicationId() {
		return publicationId;
	}

	public void setPublicationId(String publicationId) {
		this.publicationId = publicationId;
	}

	public String getOldNum() {
		return oldNum;
	}

	public void setOldNum(String oldNum) {
		this.oldNum = oldNum;
	}

	public String getNewNum() {
		return newNum;
	}

	public void setNewNum(String newNum) {
		this.newNum = newNum;
	}
}
