package cn.talbenia.shanjian_v2.bean;

/**
 * 服务器版本信息: the app entry (version code, text to share) and the download entry (address).
 */
public class ServerInfo {

	public static class Item {
		public int versionCode;
		public String content;
	}

	private final Item appInfo = new Item();
	private final Item downloadInfo = new Item();

	public Item getAppInfo() {
		return appInfo;
	}

	public Item getDownloadInfo() {
		return downloadInfo;
	}
}
