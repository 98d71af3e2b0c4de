package cn.talbenia.shanjian_v2.bean;

/**
 * 收藏项 (a row of tab_Favorite); checked marks it in manage mode.
 */
public class FavoriteItem {
	public int id;
	public String title;
	public String url;
	public String dateTime;
	public boolean checked;
}
