package cn.talbenia.shanjian_v2.util;

import android.content.Context;

import cn.talbenia.seal.sdk.e.CodecUtils;
import cn.talbenia.shanjian_v2.bean.ServerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与应用服务器通信: the server's address is the server setting of update.xml.
 */
public class NetworkChecker {

	private static NetworkChecker instance;
	private final Context context;

	private NetworkChecker(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NetworkChecker getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkChecker(context);
		}
		return instance;
	}

	/** 获取版本信息: fills AppConfig.serverInfo and the minimum and latest version codes. */
	public void loadVersionInfo() throws IOException, JSONException {
		JSONObject json = new JSONObject(request("/version?code=" + AppUtils.getVersionCode(context), null));
		ServerInfo info = new ServerInfo();
		info.getAppInfo().versionCode = json.getInt("versionCode");
		info.getAppInfo().content = json.getString("shareText");
		info.getDownloadInfo().content = json.getString("downloadUrl");
		AppConfig.minVersionCode = json.getInt("minVersionCode");
		AppConfig.latestVersionCode = json.getInt("latestVersionCode");
		AppConfig.serverInfo = info;
	}

	/** 检查更新: the remote config's version and the latest app version code. */
	public void check() throws IOException, JSONException {
		JSONObject json = new JSONObject(request("/config", null));
		AppConfig.remoteConfigVersion = json.getInt("version");
		AppConfig.latestVersionCode = json.getInt("latestVersionCode");
	}

	/** 提交反馈: true only when the server stored the text; false when the network fails. */
	public boolean submitFeedback(String text) throws JSONException, UnsupportedEncodingException {
		String body = "content=" + URLEncoder.encode(text, "UTF-8");
		try {
			return new JSONObject(request("/feedback", body)).getBoolean("stored");
		} catch (IOException e) {
			return false;
		}
	}

	/** 是否开通推送: false when the server can't be reached. */
	public boolean checkPushOpened() throws JSONException {
		try {
			return new JSONObject(request("/push?package=" + context.getPackageName(), null)).getBoolean("opened");
		} catch (IOException e) {
			return false;
		}
	}

	/** GET, or POST of a form body when one is given; the answer's text. */
	private String request(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				AppConfig.updateConfig.getConfig().server + path).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			try {
				return CodecUtils.readStream(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
