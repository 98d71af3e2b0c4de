/*
 * Parses an XML stream once, in the constructor, into three holders: the page and server config,
 * the app settings, and the update download address. Each value is the text of the first element
 * with that name anywhere in the document, so nesting is ignored. The getters return the same
 * filled objects on every call.
 */
package cn.talbenia.shanjian_v2.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 解析 assets/update.xml: the page to show (config), the app settings, and where updates come from.
 */
public class UpdateConfigParser {

	public static class Config {
		/** 首页地址 */
		public String url;
		/** 配置文件版本 */
		public int version;
		/** 应用服务器地址 */
		public String server;
	}

	public static class SettingInfo {
		public int lengthLimit;
		public int refreshInterval;
	}

	public static class UpdateInfo {
		public String downloadUrl;
	}

	private final Config config = new Config();
	private final SettingInfo settingInfo = new SettingInfo();
	private final UpdateInfo updateInfo = new UpdateInfo();

	/**
	 * The stream is closed in finally, even when parsing fails. A bad number throws SAXException,
	 * so the constructor does not complete.
	 */
	public UpdateConfigParser(InputStream input) throws IOException, ParserConfigurationException, SAXException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
			config.url = text(doc, "url");
			config.version = number(doc, "version");
			config.server = text(doc, "server");
			settingInfo.lengthLimit = number(doc, "lengthLimit");
			settingInfo.refreshInterval = number(doc, "refreshInterval");
			updateInfo.downloadUrl = text(doc, "downloadUrl");
		} finally {
			input.close();
		}
	}

	/** The trimmed text of the first element with that name, or "" when there is none. */
	private static String text(Document doc, String name) {
		NodeList nodes = doc.getElementsByTagName(name);
		// getTextContent joins the text of all descendants before trimming. For example, <url> a
		// </url> gives "a".
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	/**
	 * A missing or empty element gives 0. For example, <version> 3 </version> gives 3, while
	 * <version>x</version> throws SAXException with the message "version: x".
	 */
	private static int number(Document doc, String name) throws SAXException {
		String value = text(doc, name);
		try {
			return "".equals(value) ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new SAXException(name + ": " + value);
		}
	}

	public Config getConfig() {
		return config;
	}

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}
}
