/*
 * Turns AsyncTask's callbacks into abstract hooks for subclasses. runTask runs in the background,
 * and any Exception it throws is saved and later given to onResult along with a null result.
 * onStart, onCancel and handleProgress relay the matching lifecycle calls.
 */
package cn.talbenia.seal.sdk.openapi;

import android.os.AsyncTask;

/**
 * Asynchronous thread used to contact seal open api
 *
 * @see AsyncTask
 */
public abstract class LogoAsyncTask extends AsyncTask {
    /**
     * Set only when runTask throws; otherwise it stays null and onResult receives null.
     */
    private Exception error;

    protected abstract Object runTask(Object... params) throws Exception;

    protected abstract void onStart();

    protected abstract void onResult(Object result, Exception error);

    protected abstract void handleProgress(Integer... values);

    protected abstract void onCancel();

    protected void updateProgress(Integer... values) {
        handleProgress(values);
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            return runTask(params);
        } catch (Exception e) {
            error = e;
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        onCancel();
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult(result, error);
    }

    @Override
    protected void onPreExecute() {
        onStart();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // The cast works only when the array given to publishProgress has the runtime type
        // Integer[].
        updateProgress((Integer[]) values);
    }
}
