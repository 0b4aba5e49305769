/*
 * Base fragment that inflates the layout a subclass names through getLayoutId and binds that
 * subclass's annotated views with ButterKnife, releasing the bindings when the view is destroyed.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class ButterKnifeFragment extends Fragment {
    protected Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in onCreateView, and it is released here after the superclass
        // teardown has run.
        unbinder.unbind();
    }

    protected abstract int getLayoutId();
}
