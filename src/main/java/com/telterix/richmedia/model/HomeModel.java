/*
 * Bundles the carousel items and the publication groups of the home page.
 */
package com.telterix.richmedia.model;

import java.util.ArrayList;

/** The home page: the carousel items and the publication groups. */
public class HomeModel {
	/**
	 * Both lists start empty, so readers can iterate them without a null check unless a setter is
	 * given null.
	 */
	private ArrayList<RecommendModel> recommendList = new ArrayList<RecommendModel>();
	private ArrayList<HomeListModel> publicationTypeList = new ArrayList<HomeListModel>();

	public ArrayList<RecommendModel> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(ArrayList<RecommendModel> recommendList) {
		this.recommendList = recommendList;
	}

	public ArrayList<HomeListModel> getPublicationTypeList() {
		return publicationTypeList;
	}

	public void setPublicationTypeList(ArrayList<HomeListModel> publicationTypeList) {
		this.publicationTypeList = publicationTypeList;
	}
}
