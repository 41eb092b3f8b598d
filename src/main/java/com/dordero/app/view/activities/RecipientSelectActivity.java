/*
 * Hosts RecipientSelectFragment and closes once a "SelectEmail" message arrives. On every start it
 * asks for the contacts permission. When the permission is granted and the framework engine has no
 * ContactBuildService yet, it creates one, enables it and adds it to the engine.
 */
package com.dordero.app.view.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dordero.app.view.fragments.sub.share.RecipientSelectFragment;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.services.ContactBuildService;
import com.dordero.orbitframework.view.IRequestPermission;

public class RecipientSelectActivity extends ContainerActivity {

    @Override
    protected Fragment getFragment() {
        return new RecipientSelectFragment();
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        // The base class sees every message first; names other than "SelectEmail" are ignored
        // here.
        switch (message.getHeader().name) {
            case "SelectEmail":
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        requestSpecPermission(Manifest.permission.READ_CONTACTS, new IRequestPermission() {
            @Override
            public void onAllow() {
                // Only the first grant registers a service; later starts find it in the engine and
                // only log.
                if(OrbitFrameworkImpl.getFramework().getEngine().get(ContactBuildService.class) == null) {
                    Log.w("ContactBuildService", "onAllow");
                    ContactBuildService service = new ContactBuildService();
                    // onCreate and setPermissionEnable run before the service is added to the
                    // engine.
                    service.onCreate();
                    service.setPermissionEnable(true);
                    OrbitFrameworkImpl.getFramework().getEngine().add(service);
                }else{
                    Log.w("ContactBuildService","onAllow else");
                }

            }

            @Override
            public void onRefuse() {

            }
        });
        Log.w("debug","RecipientSelectActivity onStart");
    }
    @Override
    public void onResume(){
        super.onResume();

    }
}
