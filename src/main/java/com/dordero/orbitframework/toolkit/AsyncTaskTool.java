/*
 * Runs an IAsyncCallback as an AsyncTask on ThreadPoolTool's default executor. doInBackground runs
 * on a pool thread, then onPostExecute runs on the main thread after it returns. The blocking
 * variants first show a ProgressDialog that cannot be cancelled, and dismiss it just before the
 * callback's onPostExecute.
 */
package com.dordero.orbitframework.toolkit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dordero.orbitframework.R;

public class AsyncTaskTool {

    public static void AsyncExecute(IAsyncCallback callback) {
        AsyncTask<Void, Void, Void> remoteItem = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.w("cancel", "doInBackground");
                callback.doInBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                Log.w("cancel", "onPostExecute");
                callback.onPostExecute();
            }
        };
        // executeOnExecutor with the shared pool lets these tasks run in parallel instead of on
        // AsyncTask's serial default.
        remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    public static void AsyncExecuteWithBlock(Context context, String hint, IAsyncCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(hint);
        progressDialog.setCancelable(false);
        // The dialog is shown from the calling thread, so this method must be called on the main
        // thread with a context that can host a dialog.
        progressDialog.show();
        AsyncTask<Void, Void, Void> remoteItem = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.w("cancel", "doInBackground");
                callback.doInBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                Log.w("cancel", "onPostExecute");
                if (progressDialog != null) {
                    Log.w("cancel", "dismiss");
                    progressDialog.dismiss();
                }
                callback.onPostExecute();
            }
        };
        remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    public static void AsyncExecuteWithBlock(Context context, IAsyncCallback callback) {
        // Uses the WAITING string resource as the dialog message.
        AsyncExecuteWithBlock(context, ResourceTool.getString(R.string.WAITING), callback);
    }


}
