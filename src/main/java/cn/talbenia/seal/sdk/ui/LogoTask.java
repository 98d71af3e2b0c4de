/*
 * Runs the shared SealLogoApi.requestLogo in the background and hands the logo bytes to the view's
 * LogoHandler. Every throwable is caught inside runTask, so a failure shows up only as a null
 * result, which onResult ignores.
 */
package cn.talbenia.seal.sdk.ui;

import android.os.Message;
import android.util.Log;

import java.io.IOException;

import cn.talbenia.seal.sdk.b.HttpStatusException;
import cn.talbenia.seal.sdk.c.LogoData;
import cn.talbenia.seal.sdk.openapi.LogoAsyncTask;

public class LogoTask extends LogoAsyncTask {

    final SealLogoView logoView;

    public LogoTask(SealLogoView view) {
        logoView = view;
    }

    @Override
    protected Object runTask(Object... params) {
        try {
            // Needs SealLogoView.logoApi to be set already; the view's constructor creates it
            // before starting this task.
            return SealLogoView.logoApi.requestLogo();
        } catch (HttpStatusException e) {
            Log.e(SealLogoView.TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(SealLogoView.TAG, "IOException");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignore) {
        }
        return null;
    }

    @Override
    protected void onStart() {
        //add your listeners if necessary
    }

    @Override
    protected void onResult(Object result, Exception error) {
        if (result != null) {
            LogoData logoData = (LogoData) result;
            // what 0 matches LogoHandler's only case. obj may be null when the API returned no
            // data, and the handler skips that.
            Message message = new Message();
            message.what = 0;
            message.obj = logoData.getData();
            logoView.handler.sendMessage(message);
        }
    }

    @Override
    protected void onCancel() {
        //add your listeners if necessary
    }

    @Override
    protected void handleProgress(Integer... values) {
        //add your publisher if necessary
    }
}
