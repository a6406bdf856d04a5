/*
 * One named group of publications, with its priority and status kept as strings and its members as
 * a list of BrandsModel.
 */
package com.telterix.richmedia.model;

import java.util.ArrayList;

/** One group of publications on the home page. */
public class HomeListModel {
	private String id;
	private String name;
	/**
	 * Priority is text, so sorting groups by it needs parsing first; as strings, "10" sorts before
	 * "9".
	 */
	private String priority;
	private String status;
	/**
	 * No default list is created, so getPublications returns null until setPublications runs.
	 */
	private ArrayList<BrandsModel> publications;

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

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<BrandsModel> getPublications() {
		return publications;
	}

	public void setPublications(ArrayList<BrandsModel> publications) {
		this.publications = publications;
	}
}
