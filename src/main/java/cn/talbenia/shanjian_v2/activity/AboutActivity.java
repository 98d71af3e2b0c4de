/*
 * Shows the About screen: the app icon, the installed version name, a feedback box with a live
 * character counter, a share panel and an update check. Feedback submission and the update check
 * both run through one TaskManager; the tag set just before start() tells runInBackground which
 * job to do, and that method reports a numeric code in a Message. onBackgroundResult then
 * dismisses the loading dialog and maps that code to a toast, an UpdateActivity launch or a
 * new-version prompt. Leaving the screen with unsent feedback first asks for confirmation.
 */
package cn.talbenia.shanjian_v2.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talbenia.shanjian_v2.adapter.ShareAdapter;
import cn.talbenia.shanjian_v2.bean.ShareItem;
import cn.talbenia.shanjian_v2.util.AppUtils;
import cn.talbenia.shanjian_v2.util.AppConfig;
import cn.talbenia.shanjian_v2.util.BitmapUtils;
import cn.talbenia.shanjian_v2.util.DialogUtils;
import cn.talbenia.shanjian_v2.util.NetworkChecker;
import cn.talbenia.shanjian_v2.listener.DataCallback;
import cn.talbenia.shanjian_v2.listener.TaskManager;
import cn.talbenia.shanjian_v2.view.ConfirmDialog;
import cn.talbenia.shanjian_v2.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

import xt.com.sjsm.id20274.R;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, DataCallback {

    /**
     * Trimmed feedback captured on submit; the background submission reads this field, not the
     * EditText.
     */
    private String feedbackText;
    private EditText feedbackEdit;
    private TextView countView;
    private ImageView logoView;
    /**
     * One loading dialog shared by update and submit, set to null once a result arrives so the
     * next action builds a new one.
     */
    private LoadingDialog progressDialog; //提交反馈按钮对应progressDialog
    private LinearLayout shareView;//分享区域视图
    private Dialog shareDialog;
    private ShareAdapter shareAdapter;
    /**
     * Runs one background job at a time; isRunning() is checked before each start().
     */
    private TaskManager taskManager = new TaskManager();
    /**
     * Tag values compared case-insensitively in runInBackground to pick the job.
     */
    private String TAG_UPDATE = "TAG_UPDATE";
    private String TAG_COMMIT = "TAG_COMMIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    //初始化视图
    public void initViews() {
        // The callback must be set before any task starts, because results come back through
        // onBackgroundResult.
        taskManager.setCallback(this);
        feedbackEdit = (EditText) findViewById(R.id.editFeedback);
        feedbackEdit.addTextChangedListener(this);
        logoView = (ImageView) findViewById(R.id.showLogo);
        countView = (TextView) findViewById(R.id.text_count);
        //显示icon图标
        Bitmap sourceB = BitmapFactory.decodeResource(AboutActivity.this.getResources(), R.drawable.icon);
        // The icon is passed through BitmapUtils.processBitmap with 35 before display.
        Bitmap scaleB = BitmapUtils.processBitmap(sourceB, 35);
        logoView.setImageBitmap(scaleB);
        TextView currentVersion = (TextView) findViewById(R.id.current_ver);
        currentVersion.setText("当前版本：" + AppUtils.getVersionName(getApplicationContext()));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The share panel is inflated once here and reused by every share click, which only swaps
        // its adapter.
        shareView = (LinearLayout) inflater.inflate(R.layout.dialog_share, null);
        shareDialog = DialogUtils.createDialog(AboutActivity.this, shareDialog, shareView);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Back with any non-blank feedback asks before closing; blank or whitespace-only
                // text closes at once.
                if (feedbackEdit != null && feedbackEdit.getText().toString().trim().length() > 0) {
                    showDiscardDialog();
                } else {
                    closeActivity(AboutActivity.this);
                }

                break;
            case R.id.update:
                if (!taskManager.isRunning()) {
                    // A new dialog is created and shown only when none exists; if one is already
                    // showing the click is ignored, and if one exists but is hidden the check
                    // starts without showing it.
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(this);
                        progressDialog.setMessage("正在检测...");
                        progressDialog.show();
                    } else if (progressDialog.isShowing()) {
                        break;
                    }

                    taskManager.setTag(TAG_UPDATE);
                    taskManager.start();
                }
                break;
            case R.id.share:
                GridView shareGridView = (GridView) shareView.findViewById(R.id.share_gridview);
                //分享点击事件
                shareGridView.setOnItemClickListener(this);
                // Share items are reloaded and a fresh adapter built on every click, so
                // onItemClick always reads positions from the current list.
                ArrayList shareItems = AppUtils.getShareItems(getApplicationContext());
                shareAdapter = new ShareAdapter(getApplicationContext(), shareItems);
                shareGridView.setAdapter(shareAdapter);
                shareDialog.show();
                break;
            case R.id.btnSubmit:
                feedbackText = feedbackEdit.getText().toString().trim();
                // Empty or whitespace-only feedback does nothing, not even a toast.
                if (!"".equals(feedbackText)) {
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(AboutActivity.this);
                        progressDialog.setMessage("正在提交！");
                        progressDialog.show();
                    } else if (progressDialog.isShowing()) {
                        break;
                    }

                    // The running check comes after the dialog is shown, so a click while a task
                    // runs can leave a dialog up until that task's result dismisses it.
                    if (!taskManager.isRunning()) {
                        taskManager.setTag(TAG_COMMIT);
                        taskManager.start();
                    }
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (feedbackEdit != null) {
            String text = feedbackEdit.getText().toString();
            // Counts raw characters, untrimmed, against a fixed 300 label; for example 12 typed
            // characters show "12/300". Nothing here limits the length.
            countView.setText(text.length() + "/" + "300");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 线程运算方法
     */
    @Override
    public void runInBackground(Handler handler) {
        // Result codes: 10 opens the update screen, -10 may offer a newer version, -11 means the
        // check failed, 1 and -1 are submit success and failure.
        Message message = handler.obtainMessage();
        Object obj = taskManager.getTag();
        String tag;
        if (obj != null) {
            tag = (String) obj;
        } else {
            // With no tag the -2 code is sent, the tag becomes empty so neither branch runs, and
            // the same message is sent again below.
            message.what = -2;
            handler.sendMessage(message);
            tag = "";
        }
        if (TAG_UPDATE.equalsIgnoreCase(tag)) {
            try {
                NetworkChecker networkChecker = NetworkChecker.getInstance(AboutActivity.this);
                networkChecker.loadVersionInfo();
                // Code 10 when the server's reported versionCode is below
                // AppConfig.minVersionCode, otherwise -10; any exception during loading or the
                // comparison gives -11.
                if (AppConfig.serverInfo.getAppInfo().versionCode < AppConfig.minVersionCode) {
                    message.what = 10; // 成功
                } else {
                    message.what = -10;
                }
            } catch (Exception e) {
                message.what = -11;
                e.printStackTrace();
            }

        } else if (TAG_COMMIT.equalsIgnoreCase(tag)) {
            try {
                NetworkChecker networkChecker = NetworkChecker.getInstance(AboutActivity.this);
                // Sends the trimmed text saved in onClick; a false result and both caught
                // exceptions all map to -1.
                boolean b = networkChecker.submitFeedback(feedbackText);
                if (b) {
                    message.what = 1; // 成功
                } else {
                    message.what = -1;
                }
            } catch (JSONException e) {
                message.what = -1;
            } catch (UnsupportedEncodingException e) {
                message.what = -1;
                e.printStackTrace();
            }
        }
        handler.sendMessage(message);
    }

    /**
     * UI界面改变方法
     */
    @Override
    public void onBackgroundResult(Message message) {
        // Dismissed first so every result code, handled or not, clears the spinner.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        int state = message.what;

        switch (state) {
            case 1: // 提交反馈成功
                // Clearing the box after success also resets the counter and stops the back key
                // from asking for confirmation.
                feedbackEdit.setText("");
                showToast("提交成功,感谢参与!");
                break;
            case -1: // 提交反馈失败
                showToast("提交失败,请稍候重试!");
                break;
            case 10:
                startActivity(new Intent(AboutActivity.this, UpdateActivity.class));
                break;
            case -10:
                // On -10 the prompt appears only if the installed versionCode is below
                // AppConfig.latestVersionCode; otherwise nothing is shown.
                if (AppUtils.getVersionCode(getApplicationContext()) < AppConfig.latestVersionCode) {
                    try {
                        new ConfirmDialog(this, R.string.notification, R.string.have_a_new_version, R.string.confirm, R.string.cancel, new UpdateClickListener(this), null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case -11:
                showToast(R.string.load_error);
                break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The dialog is closed before reading content so it goes away even when the share text
            // cannot be built.
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            // Both texts come from server info loaded elsewhere; any exception while reading them
            // shows the failure toast instead.
            String appText = AppConfig.serverInfo.getAppInfo().content;
            String downloadAddress = AppConfig.serverInfo.getDownloadInfo().content;
            if (appText != null && downloadAddress != null) {
                // Share text is the app description, a space, the download label and the download
                // address.
                String shareText = appText + " " + "客户端下载地址：" + downloadAddress;
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                //分享
                ShareItem shareItem = (ShareItem) shareAdapter.getItem(position);
                AppUtils.share(AboutActivity.this, shareItem, shareText);
            } else {
                showToast("内容未获取到，稍后重试！");
            }
        } catch (Exception e) {
            showToast("获取分享内容失败！");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same discard check as the back button; false is returned for every key.
            if (feedbackEdit != null && feedbackEdit.getText().toString().trim().length() > 0) {
                showDiscardDialog();
            } else {
                closeActivity(AboutActivity.this);
            }
        }
        return false;
    }

    public void showDiscardDialog() {
        try {
            // Confirming runs AboutClickListener; any exception building the dialog is swallowed
            // and nothing is shown.
            new ConfirmDialog(this, R.string.notification, R.string.nocommit_feedback_warn, R.string.confirm, R.string.cancel, new AboutClickListener(this), null, null);
        } catch (Exception e) {
        }
    }
}
