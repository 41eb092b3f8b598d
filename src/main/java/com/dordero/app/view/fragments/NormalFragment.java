/*
 * Base for screens made of a toolbar over a content area. A subclass supplies the content layout,
 * the title and a single optional menu action. initView installs the toolbar as the activity's
 * action bar and inflates the subclass layout into the content frame. It then calls the subclass
 * hooks in a fixed order: bind views, init views, bind listeners.
 */
package com.dordero.app.view.fragments;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.view.BaseFragment;

public abstract class NormalFragment extends BaseFragment {
	
	protected Toolbar mToolBar;
	protected FrameLayout mContentView;
	protected MenuItem mActionMenu;
	
	@Override
	protected void bindView() {
		mToolBar = (Toolbar) mRoot.findViewById(R.id.toolbar);
		mContentView = (FrameLayout) mRoot.findViewById(R.id.content);
	}
	
	@Override
	protected void initView() {
		
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolBar);
		
		// The host must be an AppCompatActivity. The up arrow is enabled here, and
		// setHasOptionsMenu makes the framework call onCreateOptionsMenu below.
		ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
		
		if(mToolBar != null) {
			mToolBar.setBackgroundColor(AppInfoTool.getViColor());
			ab.setTitle(getTitleName());
		}
		
		// The child layout is inflated without a parent, so it is given MATCH_PARENT in both
		// directions when added. The subclass hooks run only after this, so their views already
		// exist.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(getContentLayoutId(), null);
		mContentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		bindContentView();
		initContentView();
		bindContentListener();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.normal_fragment;
	}

    protected abstract int getContentLayoutId();
	
	protected abstract void bindContentView();
	
	protected abstract void initContentView();
	
	protected abstract void bindContentListener();
	
	protected abstract String getTitleName();
	
	protected abstract boolean showMenu();
	
	protected abstract String getMenuText();
	
	protected abstract void menuAction();
	
	@Override
	protected void bindListener() {}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first means the inflate below does not stack on items already in the menu. The
		// title and visibility are read from the subclass each time the menu is built.
		menu.clear();
	    inflater.inflate(R.menu.normal_fragment_menu, menu);
	    mActionMenu = menu.findItem(R.id.normal_menu);
	    mActionMenu.setTitle(getMenuText());
	    mActionMenu.setVisible(showMenu());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.w("onOptionsItemSelected", "NormalFragment");
		if(item.getItemId() == R.id.normal_menu) {
			menuAction();
		}
	    // menuAction runs for the single menu item. The return value still comes from super, so
	    // the item is not reported as consumed here.
	    return super.onOptionsItemSelected(item);
	}
}
