/*
 * Shows a two-page introduction in a dialog with a pager, a page indicator and a single action
 * button. showFrue dismisses any dialog already shown under the class-name tag and shows a fresh
 * instance. Once the view exists, the fragment is injected and the pager gets an adapter that
 * inflates one layout per page. Page changes switch the button text between skip and done. Every
 * dismissal, by the button or any other route, posts an EventMarker on the bus.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.sdk.ui.widget.IconPageIndicator;
import com.jalteren.sdk.ui.widget.IconPagerAdapter;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.events.EventMarker;

import javax.inject.Inject;

/**
 * Two-page introduction dialog with a skip/done action.
 */

public class FrueFragment extends AppDialogFragment {

   /*static*/
    protected static final String TAG = FrueFragment.class.getName();

   /*@inject*/
    @Inject protected com.squareup.otto.Bus bus;

    /*@protected*/
    @BindView(R.id.frue_pager) protected ViewPager pager;
    @BindView(R.id.frue_indicator) protected IconPageIndicator indicator;
    @BindView(R.id.frue_action) protected TextView action;

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_frue;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bus is null until this line runs, and onDismiss depends on it.
        ComponentManager.INSTANCE.main().injectFrueFragment(this);

        FruePagerAdapter pagerAdapter = new FruePagerAdapter(view.getContext());
        pager.setAdapter(pagerAdapter);

        // The listener does not fire for the initial page, so page 0 shows whatever text the
        // layout gives the action view. Only positions 0 and 1 exist because getCount returns 2.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0: action.setText(R.string.frue_skip); break;
                    case 1: action.setText(R.string.frue_done); break;
                }
            }
        });

        // setup pager's bullets
        indicator.setViewPager(pager);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including when showFrue dismisses an earlier instance, so each
        // closed intro posts its own EventMarker.
        bus.post(new EventMarker());
        super.onDismiss(dialog);
    }

    /*protected*/
    @OnClick(R.id.frue_action)
    protected void onActionClicked() {
        this.dismiss();
    }

    /*public*/
    public static void showFrue(FragmentActivity activity) {
        final FragmentManager fm = activity.getSupportFragmentManager();

        // The tag is the class name, so any earlier intro is found and dismissed before the new
        // one is shown.
        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null && prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismiss();
        }

        FragmentTransaction ft = fm.beginTransaction();
        // The dialog is created through Fragment.instantiate with no arguments, and show commits
        // the transaction under TAG.
        DialogFragment fragment = (FrueFragment)
                Fragment.instantiate(activity, FrueFragment.class.getName());
        fragment.show(ft, TAG);
    }

    /*class*/
    /*package*/ static final class FruePagerAdapter extends PagerAdapter
            implements IconPagerAdapter {
        private LayoutInflater inflater;

        public FruePagerAdapter(Context context) {
            super();
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position other than 0 or 1 returns null and adds nothing to the container.
            // getCount keeps the pager within 0 and 1.
            View view = null;
            switch (position) {
                case 0:
                    view = inflater.inflate(R.layout.view_frue_page_1, container, false);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.view_frue_page_2, container, false);
                    break;
            }

            if (view != null) { container.addView(view); }
            return view;
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.frue_pager_icon;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough to match them.
            return view == object;
        }
    }
}
