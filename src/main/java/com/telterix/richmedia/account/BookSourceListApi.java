/*
 * Fetches the book-source list for a code and turns the JSON reply into BookInfo objects.
 * getBookSourceList gets the raw reply from ServiceUrls and hands it to parseBookSourceList, which
 * reads only the first object of the top-level array.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.BookInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSourceListApi {
	private Context context;
	public BookSourceListApi (Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null when resultCode is not 200 or when data is missing or empty. On a JSONException
	 * it returns the entries added before the error. A 200 reply with two data entries gives a
	 * list of two.
	 */
	private ArrayList parseBookSourceList (String jsonString, String code) {
		ArrayList list = new ArrayList();
		try {
			JSONObject object = new JSONArray(jsonString).getJSONObject(0);
			int resultCode = object.optInt("resultCode");
			if (resultCode == 200) {
				JSONArray array = object.optJSONArray("data");
				if (array != null && array.length()!=0) {
					for (int i=0; i<array.length(); i++) {
						BookInfo book = new BookInfo ();
						JSONObject obj = array.getJSONObject(i);
						// Server fields are kept under unrelated BookInfo setters: nameEn holds
						// bookSourceID, price holds sourceURL and pageCount holds coverURL. The
						// code passed in is stored on every entry.
						book.setNameEn(obj.optString("bookSourceID"));
						book.setPubDate(obj.optString("filespace"));
						book.setPrice(obj.optString("sourceURL"));
						book.setPageCount(obj.optString("coverURL"));
						book.setAuthor(obj.optString("name"));
						book.setNameCn(obj.optString("timeinfo"));
						book.setIsbn(obj.optString("introduction"));
						book.setPublisher(obj.optString("endnum"));
						book.setCategory(obj.optString("beginnum"));
						book.setCode(code);
						book.setDetail(obj.optString("specialPrice"));
						list.add(book);
					}
				} else {
					list = null;
				}
			} else {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public ArrayList getBookSourceList (String code) {
		ArrayList bookList = new ArrayList();
		String response = ServiceUrls.requestBookSourceList(context, code);
		bookList = parseBookSourceList(response, code);
		return bookList;
	}
}
