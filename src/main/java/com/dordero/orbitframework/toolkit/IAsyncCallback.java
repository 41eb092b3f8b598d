/*
 * A callback pair: AsyncTaskTool runs doInBackground off the main thread, then onPostExecute.
 */
package com.dordero.orbitframework.toolkit;

public interface IAsyncCallback {

    void doInBackground();

    void onPostExecute();
}
