/*
 * Opens the add-to-collection screen and hands it the items through a static list instead of the
 * intent. The list-based add launches the screen only when the current group is Paying. The
 * single-item add wraps its item and takes that same path. addForResult clears the list and
 * launches without the group check, so the caller gets a result. Back removes the front fragment
 * while more than one remains, then finishes as cancelled.
 */
package com.dordero.app.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.modules.permission.LoginPermissionCallback;
import com.dordero.app.view.fragments.sub.AddToCollectionFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollectionItem;

import java.util.ArrayList;

/**
 * 添加收藏
 */

public class AddToCollectionActivity extends ContainerActivity {
    /**
     * Holds the items from the last add call, or null after addForResult, and each call replaces
     * it.
     */
    public static ArrayList<IMCollectionItem> addToList;

    @Override
    protected Fragment getFragment() {
        return new AddToCollectionFragment();
    }

    public static void add(final Activity context, final ArrayList<IMCollectionItem> items) {
        // Only the paying callback is overridden here, so other groups get whatever
        // LoginPermissionCallback does.
        GroupControl.getInstance().applyPermission(new LoginPermissionCallback() {
            @Override
            public void onPayingPermission() {
                addToList = items;
                Intent intent = new Intent(context, AddToCollectionActivity.class);
                // SINGLE_TOP avoids stacking a second copy when this screen is already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.dialog_in, R.anim.immediate_in);
            }
        });
    }

    public static void addForResult(final Activity context, int requestCode) {
        addToList = null;
        Intent intent = new Intent(context, AddToCollectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.dialog_in, R.anim.immediate_in);
    }

    public static void add(Activity context, IMCollectionItem item) {
        ArrayList<IMCollectionItem> arrayList = new ArrayList<>();
        arrayList.add(item);
        add(context, arrayList);
    }

    @Override
    public void back() {
        if (mFragments.size() > 1) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(mFragments.remove(0));
            transaction.commit();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
