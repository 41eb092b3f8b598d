/*
 * Shows a list of countries parsed from a JSON array string passed in as the fragment's extra,
 * with a search box that filters it. Each keystroke filters the full list by case-insensitive
 * substring over four fields and refreshes the adapter with the matches. Clearing the text
 * restores the full list. Entering search mode narrows the search box to make room for a cancel
 * button, and leaving it widens the box again.
 */
package com.dordero.app.view.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordero.app.beans.Country;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.ContainerActivity;
import com.dordero.app.view.adapters.CountryCodeAdapter;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CountryCodeFragment extends RecycleViewFragment {
    protected EditText mSearch;
    protected TextView mCancel;
    /**
     * Full parsed list. getData appends to it, and an empty query shows it again.
     */
    protected List<Country> mList;
    /**
     * Reused for each query: cleared and refilled by showSearchResult.
     */
    protected List<Country> mSearchResult;
    protected String mJson;
    protected FrameLayout mSearchLayout;
    protected TextView mSearchCancel;

    @Override
    protected void bindView() {
        super.bindView();
        mSearch = (EditText) mRoot.findViewById(R.id.search_content);
        mCancel = (TextView) mRoot.findViewById(R.id.cancel);
        mSearchCancel = (TextView) mRoot.findViewById(R.id.search_cancel);
        mSearchLayout = (FrameLayout) mRoot.findViewById(R.id.search_layout);
    }

    @Override
    protected void initView() {
        super.initView();
        // Any extra that is not a String leaves mJson null.
        if (mExtra instanceof String) {
            mJson = (String) mExtra;
        }
        // Created here because getData appends into mList, so the list must exist before the data
        // is loaded.
        mList = new ArrayList<>();
        mSearchResult = new ArrayList<>();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.country_fragment;
    }


    @Override
    protected void bindListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(v);
                ((ContainerActivity) getActivity()).back();
            }
        });

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text leaves search mode and shows the whole list again.
                if (s.toString().length() <= 0) {
                    searchMode(false);
                    getAdapter().refresh(mList);
                    mSearchResult.clear();
                } else {
                    // The cancel button's visibility records whether search mode is on. Calling
                    // searchMode(true) on every keystroke would subtract the button width from the
                    // box again each time.
                    if (mSearchCancel.getVisibility() != View.VISIBLE) {
                        searchMode(true);
                    }
                    showSearchResult(s.toString());
                }
            }
        });

        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with "", which leaves search mode and
                // restores the full list.
                mSearch.setText("");
                mSearch.clearFocus();
                //hide ime
                Utils.hideKeyboard(v);
            }
        });
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new CountryCodeAdapter(mContext);
    }

    @Override
    public List getData() {
        // Entries are appended without clearing mList first. If the JSON is malformed, countries
        // parsed before the error stay in the list and are returned, and the exception is
        // reported.
        try {
            JSONArray array = new JSONArray(mJson);
            for (int i = 0; i < array.length(); i++) {
                Country country = new Country(array.getJSONObject(i));
                mList.add(country);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return mList;
    }


    protected void showSearchResult(String key) {
        mSearchResult.clear();
        for (int i = 0; i < mList.size(); i++) {
            Country country = mList.get(i);
            // A country matches if the key occurs, ignoring case, in its id, code, Chinese name or
            // English name. For example, key "86" matches a code of "+86".
            if (country.getId().toLowerCase().indexOf(key.toLowerCase()) != -1 ||
                    country.getCode().toLowerCase().indexOf(key.toLowerCase()) != -1 ||
                    country.getName_cn().toLowerCase().indexOf(key.toLowerCase()) != -1 ||
                    country.getName_en().toLowerCase().indexOf(key.toLowerCase()) != -1) {
                mSearchResult.add(country);
            }
        }
        getAdapter().refresh(mSearchResult);
    }

    protected void searchMode(boolean search) {
        if (search) {
            ViewGroup.LayoutParams lp = mSearchLayout.getLayoutParams();
            // The new width comes from the current measured widths: a 1000 px box with a 150 px
            // cancel button becomes 850 px. The cancel button is made INVISIBLE rather than GONE,
            // so it keeps a measured width for this calculation.
            lp.width = (mSearchLayout.getWidth() - mSearchCancel.getWidth());
            mSearchLayout.setLayoutParams(lp);
            mSearchCancel.setText(mContext.getResources().getString(R.string.CANCEL));
            mSearchCancel.setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams lp = mSearchLayout.getLayoutParams();
            // Restores the full width that search mode took away.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mSearchLayout.setLayoutParams(lp);
            mSearchCancel.setVisibility(View.INVISIBLE);
        }
    }
}
