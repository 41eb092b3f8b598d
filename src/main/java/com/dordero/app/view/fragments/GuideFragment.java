/*
 * Inflates the shared recycler-view layout without attaching it to the container and keeps a
 * reference to its root FrameLayout.
 */
package com.dordero.app.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordero.orbitframework.R;

public class GuideFragment extends Fragment
{
    FrameLayout root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycle_view_fragment_layout, container, false);

        // If the view with id root has any other type, this cast throws.
        root = (FrameLayout)view.findViewById(R.id.root);

        return view;
    }
}
