package cn.talbenia.shanjian_v2.util;

import cn.talbenia.shanjian_v2.bean.ServerInfo;

/**
 * 全局配置: the parsed update.xml and what the app server last reported.
 */
public class AppConfig {
	/** update.xml, parsed by the splash (or by MainActivity when it runs first) */
	public static UpdateConfigParser updateConfig;
	/** 服务器返回的版本信息 */
	public static ServerInfo serverInfo;
	/** 低于此版本必须更新 */
	public static int minVersionCode;
	/** 最新版本 */
	public static int latestVersionCode;
	/** 服务器上配置文件的版本 */
	public static int remoteConfigVersion;
	/** 分页大小 */
	public static int pageSize = 10;
	/** 新推送消息的已读状态: 0 未读 */
	public static int defaultReadState = 0;
}
