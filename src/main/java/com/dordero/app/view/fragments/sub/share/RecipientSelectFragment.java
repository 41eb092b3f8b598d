/*
 * A screen for choosing a recipient, with two radio tabs that switch between a contact list and a
 * history list. Both child fragments are registered under the keys in Type, and changeFragment
 * later picks one by key. Each check from the navigation group swaps the child and recolours the
 * tabs, and mCurrentCheckedId ignores repeat checks of the same tab. onStart selects the history
 * tab each time the fragment starts.
 */
package com.dordero.app.view.fragments.sub.share;

import android.graphics.Color;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Menu;
import android.view.MenuInflater;

import com.dordero.app.view.fragments.ContainerFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.NavigateGroup;

public class RecipientSelectFragment extends ContainerFragment {

    /**
     * Keys shared by registerFragment and changeFragment; both calls must use the same strings.
     */
    public static class Type{
        public final static String History = "history";
        public final static String Contact = "contact";
    }

    protected AppCompatRadioButton mHistory;

    protected AppCompatRadioButton mContact;

    /**
     * Set to -1 so the first check, whichever tab it picks, always switches the fragment.
     */
    protected int mCurrentCheckedId = -1;

    @Override
    protected String getTitleName() {
        return ResourceTool.getString(R.string.SHARE_CONTACTS_TITLE);
    }

    @Override
    protected void bindView() {
        super.bindView();
        mHistory = (AppCompatRadioButton) mRoot.findViewById(R.id.history);
        mContact = (AppCompatRadioButton) mRoot.findViewById(R.id.contact);
    }

    /**
     * The selected tab gets the app colour from AppInfoTool and the other gets a grey; an id that
     * matches neither tab changes nothing.
     */
    private void changeBackground(int type){
        if (type == R.id.history){
            mHistory.setBackgroundColor(AppInfoTool.getViColor());
            mContact.setBackgroundColor(Color.parseColor("#d3d3d3"));
        }else if(type == R.id.contact){
            mContact.setBackgroundColor(AppInfoTool.getViColor());
            mHistory.setBackgroundColor(Color.parseColor("#d3d3d3"));
        }
    }

    @Override
    protected void initView(){
        super.initView();
        registerFragment(Type.Contact,new ContactListFragment());
        registerFragment(Type.History,new HistoryListFragment());
    }

    @Override
    protected int getContainerID() {
        return R.id.detail_fragment_container;
    }

    @Override
    protected int getNavGroupID() {
        return R.id.nav_group;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recipient_select_fragment;
    }

    @Override
    public void onCheckedChanged(NavigateGroup navigateGroup, int id) {
        // Re-checking the current tab is ignored, so the same child fragment is not loaded again.
        if (id!=mCurrentCheckedId){
            mCurrentCheckedId = id;
            if (id==R.id.history){
                changeFragment(Type.History);
            }else if (id == R.id.contact){
                changeFragment(Type.Contact);
            }
            changeBackground(id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start; if history is already the current tab, the guard in onCheckedChanged
        // makes this a no-op.
        mNavigateGroup.check(R.id.history);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any menu items so this screen shows no options menu.
        menu.clear();
    }
}
