/*
 * Stores one issue's descriptive fields as strings and is Serializable, so instances can be passed
 * as Serializable extras or written whole with Java serialization.
 */
package com.telterix.richmedia.model;

import java.io.Serializable;

/** One issue of a publication as listed and stored for the issue list and the reader. */
public class BookInfo implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing
	 * or retyping a field makes previously serialized instances unreadable.
	 */
	private String nameEn;
	/**
	 * MagazineListAdapter shows this field as the cell title.
	 */
	private String author;
	private String nameCn;
	private String pubDate;
	/**
	 * Price and the other numeric-looking fields are strings, so callers must parse them and
	 * handle null or malformed text.
	 */
	private String price;
	/**
	 * MagazineListAdapter uses this value as an image address for the cover, not as a number.
	 */
	private String pageCount;
	private String isbn;
	private String publisher;
	private String category;
	private String code;
	private String detail;
	private String coverUrl;

	public String getNameEn() {
		return nameEn;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getNameCn() {
		return nameCn;
	}

	public void setNameCn(String nameCn) {
		this.nameCn = nameCn;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
