package cn.talbenia.shanjian_v2.bean;

/**
 * 推送消息 (a row of tab_PushMessage); selected marks it in manage mode.
 */
public class PushMessage {
	public int id;
	public String title;
	public String url;
	public String dateTime;
	public int isRead;
	public boolean selected;
}
