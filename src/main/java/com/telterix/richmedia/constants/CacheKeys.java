/*
 * Holds the string keys of the cached screens, one per field. The fields are static but not final,
 * so any code can reassign a key at run time.
 */
package com.telterix.richmedia.constants;

public class CacheKeys {
	
	public static String recommendCache = "recommend_cache";
	public static String salesMagazineCache = "salesmagazine_cache";
	public static String buyMagazineCache = "buymagazine_cache";
	public static String myOrderCache = "myorder_cache";
	public static String brandsCache = "brands_cache";
	public static String newRecommendCache = "newrecommend_cache";
	public static String magazineDetailCache = "magazinedatail_cache";
	
	
}
