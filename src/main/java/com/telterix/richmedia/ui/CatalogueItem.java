/*
 * Holds two values that the constructor sets once and never changes; only this package can use it.
 */
package com.telterix.richmedia.ui;

/**
 * One entry of an issue's contents: its title and the URL of its thumbnail.
 */
class CatalogueItem {
	private final String title;
	private final String imageUrl;

	CatalogueItem(String title, String imageUrl) {
		this.title = title;
		this.imageUrl = imageUrl;
	}

	String getTitle() {
		return title;
	}

	String getImageUrl() {
		return imageUrl;
	}
}
