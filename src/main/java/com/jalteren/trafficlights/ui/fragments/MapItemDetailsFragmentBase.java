/*
 * Generic details pager for map items. The arguments hold a parcelable item list, a location and a
 * showing flag, which onCreate reads back. onCreateView inflates a shared layout whose ViewPager
 * adapter inflates one page per item from the subclass's getLayoutId and binds the item to it.
 * After its view is created it registers on the bus and posts MutableBooleanHolder(true), posts
 * false when the view is destroyed, and unregisters in onDestroy.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Bus;
import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.ui.widget.IconPageIndicator;
import com.jalteren.sdk.ui.widget.IconPagerAdapter;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.events.MutableBooleanHolder;
import com.jalteren.trafficlights.ui.views.DetailsView;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * TItem is the parcelable model stored in the arguments; TItemView is the page view that each page
 * layout's root must be.
 */
public abstract class MapItemDetailsFragmentBase<TItem extends Parcelable, TItemView extends DetailsView<TItem>> extends Fragment {
    @BindView(R.id.pager)
    protected ViewPager viewPager;

    @BindView(R.id.indicator)
    protected IconPageIndicator indicator;

    protected ArrayList<TItem> items;

    protected LatLng location;

    @Inject
    protected Bus bus;

    private Unbinder unbinder;

    private boolean showing;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList(BundleKeys.DATA);
            location = getArguments().getParcelable(BundleKeys.LOCATION);
            // Restores the flag that onSaveInstanceState wrote back into these same arguments.
            showing = getArguments().getBoolean(BundleKeys.SHOWING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_map_items_details, container, false);
        unbinder = ButterKnife.bind(this, view);
        viewPager.setAdapter(new ItemPagerAdapter());
        indicator.setViewPager(viewPager);
        // The indicator is hidden for counts of 0 and 1, when there is nothing to page between.
        if(items.size() <= 1){
            indicator.setVisibility(View.GONE);
        }
        // A click that reaches the root view, rather than being consumed by a page, closes the
        // details.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                close();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bus.register(this);
        // Posted after register, so this fragment is already subscribed when the event goes out;
        // the false counterpart is posted in onDestroyView before the views are unbound.
        bus.post(new MutableBooleanHolder(true));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The framework keeps the arguments bundle across recreation, so writing here lets
        // onCreate restore showing.
        getArguments().putBoolean(BundleKeys.SHOWING, showing);
    }

    @Override
    public void onDestroyView() {
        bus.post(new MutableBooleanHolder(false));
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }

    protected final void close() {
        // showing is cleared before popping, so a later save records false; with no activity
        // attached, nothing is popped.
        showing = false;
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Layout for a single page, separate from the fragment's own layout inflated in onCreateView.
     */
    abstract int getLayoutId();

    static class BundleKeys {
        /**
         * Keys shared by the subclass newInstance methods and onCreate.
         */
        static final String DATA = ":data";
        static final String LOCATION = ":location";
        static final String SHOWING = ":showing";
    }

    final class ItemPagerAdapter extends PagerAdapter implements IconPagerAdapter {

        /**
         * The inflater comes from the hosting activity at the point the adapter is built in
         * onCreateView.
         */
        private final LayoutInflater inflater;

        ItemPagerAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The cast is unchecked and tests only against the erased bound, so a page layout
            // whose root is not a DetailsView fails here with a ClassCastException.
            final TItemView pager = (TItemView) inflater.inflate(getLayoutId(), container, false);
            pager.bind(items.get(position));
            container.addView(pager);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return pager;
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object view) {
            container.removeView((View) view);
        }

        @Override
        public final boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public final int getIconResId(final int index) {
            // Every page uses the same indicator icon.
            return R.drawable.map_items_details_pager_icon;
        }
    }
}
