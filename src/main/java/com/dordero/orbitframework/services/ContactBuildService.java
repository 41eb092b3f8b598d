/*
 * Loads the device's contacts once on a background executor and exposes them along with a
 * readiness flag. onCreate starts the load and relays progress as BuildContactMessage percentages
 * over EventBus. When the load finishes, it sets mContactReady and posts 100. onDestroy clears
 * both, so a later onCreate rebuilds the list, and getContactList returns null until the first
 * load completes.
 */
package com.dordero.orbitframework.services;

import android.os.AsyncTask;
import android.util.Log;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.BuildContactMessage;
import com.dordero.app.model.ContactInfo;
import com.dordero.orbitframework.core.Service;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ContactBuildService  extends Service{

    protected ArrayList<ContactInfo> mContactList = null;
    protected boolean mContactReady = false;
    protected boolean mPermissionEnable = false;


    public boolean isPermissionEnable() {
        return mPermissionEnable;
    }

    public void setPermissionEnable(boolean mPermissionEnable) {
        this.mPermissionEnable = mPermissionEnable;
    }

    public boolean isContactReady() {
        return mContactReady;
    }

    public ArrayList<ContactInfo> getContactList() {
        return mContactList;
    }

    @Override
    public void onCreate() {
        Log.w("service", "ContactBuildService");
        AsyncTask<Void, Void, Void> searchAsync = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Skips the read when a list already exists, so calling onCreate again without
                // onDestroy keeps the earlier result.
                if(mContactList == null){
                    mContactList = BaseTool.getContactInfo(ContextDelegate.getInstance().getApplication(), new BaseTool.GetContactInfoCallBack() {
                        @Override
                        public void onGetContactInfo(int total, int readed) {
                            // Equal counts are not reported here, which leaves 100 to
                            // onPostExecute and avoids dividing by zero when both are 0; integer
                            // division truncates, e.g. 37 of 200 read posts 18.
                            if(total != readed) {
                                int percent = readed * 100 / total;
                                EventBus.getDefault().post(new BuildContactMessage(percent));
                            }
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Log.w("searchAsync", "mContactReady = true");
                // onPostExecute runs on the main thread after doInBackground returns, so readiness
                // and the final 100 are published only after the list has been assigned.
                mContactReady = true;
                EventBus.getDefault().post(new BuildContactMessage(100));
            }
        };
        searchAsync.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    public void onDestroy() {
        mContactReady = false;
        mContactList = null;
    }
}
