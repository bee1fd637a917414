/*
 * Turns filter parameters and request URLs into display labels, banner paths and report areas, and
 * keeps a small key-value record of usages. Most methods choose a branch by substring checks on
 * the URL in a fixed order: category_list first, then category=tv, then category=movie. They
 * return null when none of these match, so callers must handle a null result for any other URL.
 */
package com.baidu.roocontroller.utils;

import com.baidu.roocontroller.utils.report.ReportHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public enum ParamRule{
	INSTANCE;
	public static final String TYPE = "type";
    public static final String REGION = "region";
    public static final String CATEGORY = "category";
    public static final String YEAR = "year";
	/**
	 * Filled only through recordUsage; keys and values are whatever callers pass, and a later put
	 * for the same key replaces the earlier value.
	 */
	Map<String, String> belongTo = new HashMap<>();
	Map<String, String> dispName = new HashMap<String,String>(){{
		put("tv","电视剧");
		put("movie","电影");
		put("varietyshow","综艺");
		put("children","少儿");
		put("all","hottest");
	}};
	Map<String, String> tvDisp = new HashMap<String,String>(){{
		put("中国大陆","大陆剧");
		put("韩国","韩剧");
		put("美国","美剧");
		put("香港","港剧");
		put("英国","英剧");
		put("台湾","台剧");
	}};
	/**
	 * Only URLs containing category=movie are filtered: a new list drops four region labels and
	 * keeps the rest in order. Any other URL returns the input list itself, not a copy.
	 */
	public List<String> removeExtra(List<String> rwDatas,String url){
		if (url.contains("category=movie")){
			LinkedList<String> extra = new LinkedList<>();
			for (String s : rwDatas) {
				if (!s.equals("韩国")
						&&!s.equals("英国")
						&&!s.equals("台湾")
						&&!s.equals("日本")) {
					extra.add(s);
				}
			}
			rwDatas = extra;
		}
		return rwDatas;
	}
	public String getRecommendBanner(String category){
		if (category.equals("movie")
				||category.equals("tv")
				||category.equals("varietyshow")
				||category.equals("children")){
			// Returns a relative query path; for example, category tv gives
			// sundry?subject=carousel&version=2.6&position=tv. Any other category, including all,
			// yields null.
			return "sundry?subject=carousel&version=2.6&position="+category;
		}
		return null;
	}
	public String mixRecommendPosition(String url,String position){
		// Example: a URL with category=movie and position X gives category=movie&subcategory=X. A
		// category_list URL instead puts the position itself in category, with subcategory fixed
		// to hottest.
		return url.contains("category_list")? CATEGORY+"="+position+"&subcategory=hottest"
				: url.contains("category=tv")?CATEGORY+"=tv&subcategory="+position
				:url.contains("category=movie")? CATEGORY+"=movie&subcategory="+position
				:null;
	}
	public void recordUsage(String key,String value){
		belongTo.put(key,value);
	}
	public String getUsage(String key){
		// A missing key gives an empty string rather than null.
		return belongTo.containsKey(key)? belongTo.get(key) : "";
	}
	public ReportHelper.CategoryName getArea(String url){
		return url.contains("category_list")?ReportHelper.CategoryName.RECOMMEND
		:url.contains("category=tv")? ReportHelper.CategoryName.TVSERIES
				:url.contains("category=movie")? ReportHelper.CategoryName.MOVIE
				:null;
	}
	public String getDisplayName(String param){
		// Unlike the two-argument form, an unknown param returns null here rather than itself.
		return dispName.get(param);
	}
	public String getDisplayName(String param,String url){
		// Example: param 美国 on a category=tv URL maps through tvDisp. An unmapped param falls back
		// to itself, movie URLs always return the param unchanged, and a URL matching none of the
		// three patterns gives null.
		return url.contains("category_list")? dispName.containsKey(param)? dispName.get(param) : param
		:url.contains("category=tv")? tvDisp.containsKey(param)? tvDisp.get(param) : param
				:url.contains("category=movie")? param
				:null;
	}
}
