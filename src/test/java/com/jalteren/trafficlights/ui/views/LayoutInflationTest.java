/*
 * Robolectric tests that inflate the app's layouts and menus under the app theme and check that
 * each expected id resolves to a view of the expected class, with text, drawables or tags where
 * the layout sets them. Every layout test goes through inflate, which builds a detached view from
 * the shared themed context, and find, which fails with the id's resource name when the view is
 * absent and with the real class name when its type is wrong. IncidentDetailsButtonBar and the
 * menus are built in code rather than inflated from a layout id.
 */
package com.jalteren.trafficlights.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.sdk.ui.widget.IconPageIndicator;
import com.jalteren.trafficlights.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layouts inflate into the classes that the code looks their views up as. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /**
     * Wrapping the application in R.style.AppTheme lets theme attributes that the layouts and
     * support widgets refer to resolve as they do under the app's theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private View inflate(int layout) {
        // The FrameLayout parent is used only to build the root's layout params from its
        // layout_width and layout_height; with attachToRoot false the returned view stays
        // detached, and a fresh parent per call keeps inflations apart.
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    private static <T extends View> T find(View root, int id, Class<T> type) {
        View view = root.findViewById(id);
        // The message is the id's entry name, e.g. "toolbar" for R.id.toolbar, so a failing lookup
        // names the missing view.
        assertNotNull(root.getResources().getResourceEntryName(id), view);
        // isInstance also accepts subclasses of the wanted type; on failure the message is the
        // class actually inflated.
        assertTrue(view.getClass().getName(), type.isInstance(view));
        return type.cast(view);
    }

    @Test
    public void listItemBindingLayoutsCarryTheDataBindingTags() {
        View item = inflate(R.layout.view_item_favorite_list_item);
        assertTrue(item instanceof LinearLayout);
        // The root must carry the tag layout/<name>_0 and the bound children binding_1 and
        // binding_2, so a layout that loses its data-binding tags fails here.
        assertEquals("layout/view_item_favorite_list_item_0", item.getTag());
        assertTrue(item.findViewWithTag("binding_1") instanceof TextView);
        assertTrue(item.findViewWithTag("binding_2") instanceof TextView);

        View edit = inflate(R.layout.view_edit_favorite_list_item);
        assertTrue(edit instanceof LinearLayout);
        assertEquals("layout/view_edit_favorite_list_item_0", edit.getTag());
        // assertSame proves that the bound view and the view with id text are one and the same
        // TextView.
        assertSame(edit.findViewWithTag("binding_1"), find(edit, R.id.text, TextView.class));
        find(edit, R.id.delete, ImageButton.class);
        find(edit, R.id.handle, ImageView.class);
    }

    @Test
    public void settingsItemsReadIconCheckedAndTextByIndex() {
        View root = inflate(R.layout.fragment_dangerous_slowdowns_settings);
        find(root, R.id.toolbar, Toolbar.class);
        // ids and texts are parallel arrays, so index i pairs an item with its label; e.g. i = 0
        // checks severity_1 against dangerous_slowdown_severity_1.
        int[] ids = {R.id.dangerous_slowdown_settings_severity_1, R.id.dangerous_slowdown_settings_severity_2,
                R.id.dangerous_slowdown_settings_severity_3, R.id.dangerous_slowdown_settings_severity_4,
                R.id.dangerous_slowdown_settings_severity_5};
        int[] texts = {R.string.dangerous_slowdown_severity_1, R.string.dangerous_slowdown_severity_2,
                R.string.dangerous_slowdown_severity_3, R.string.dangerous_slowdown_severity_4,
                R.string.dangerous_slowdown_severity_5};
        for (int i = 0; i < ids.length; i++) {
            DangerousSlowdownSettingsItem item = find(root, ids[i], DangerousSlowdownSettingsItem.class);
            // textView and iconView are read straight from the item, so both must be set once
            // inflation ends, or this line throws.
            assertEquals(context.getString(texts[i]), item.textView.getText().toString());
            assertNotNull(item.iconView.getDrawable());
            // Every item must start checked straight after inflation.
            assertTrue(item.isChecked());
        }
    }

    @Test
    public void filterItemsShowTheirIconAtTheStart() {
        View root = inflate(R.layout.fragment_map_filter);
        find(root, R.id.toolbar, Toolbar.class);
        int[] ids = {R.id.map_filter_accident, R.id.map_filter_closure, R.id.map_filter_hazard,
                R.id.map_filter_congestion, R.id.map_filter_construction, R.id.map_filter_event,
                R.id.map_filter_police, R.id.map_filter_camera, R.id.map_filter_lot, R.id.map_filter_slowdowns};
        for (int id : ids) {
            FilterItemView item = find(root, id, FilterItemView.class);
            item.refreshDrawableState();
            // getCompoundDrawablesRelative returns start, top, end and bottom in that order, so
            // slot 0 is the start icon and slot 1, the top, must stay empty.
            assertNotNull(item.getCompoundDrawablesRelative()[0]);
            assertNull(item.getCompoundDrawablesRelative()[1]);
            assertTrue(item.getText().length() > 0);
        }
    }

    @Test
    public void buttonBarFlipsFromButtonsToConfirmation() {
        IncidentDetailsButtonBar bar = new IncidentDetailsButtonBar(context);
        assertEquals(2, bar.flipper.getChildCount());
        // indexOfChild returns -1 for a view that is not a direct child, so each button must sit
        // directly in the flipper's first child.
        assertTrue(((ViewGroup) bar.flipper.getChildAt(0)).indexOfChild(bar.allClearButton) >= 0);
        assertTrue(((ViewGroup) bar.flipper.getChildAt(0)).indexOfChild(bar.confirmButton) >= 0);
        assertNotNull(bar.buttonSeparator);
        bar.resetConfirmation();
        // After resetConfirmation the flipper must show confirmationText itself, so that view must
        // be a direct child of the flipper.
        assertSame(bar.confirmationText, bar.flipper.getCurrentView());
    }

    @Test
    public void plainLayoutsHoldTheViewsTheirFragmentsBind() {
        // getId returns View.NO_ID when the root has no id, so mapRoot must be set on the root
        // itself, not on a descendant.
        assertEquals(R.id.mapRoot, inflate(R.layout.fragment_map).getId());

        View list = inflate(R.layout.fragment_favorite_list);
        assertTrue(list.isClickable());
        find(list, R.id.favorites_list, RecyclerView.class);
        find(list, R.id.edit_button, TextView.class);

        View about = inflate(R.layout.fragment_about);
        find(about, R.id.toolbar, Toolbar.class);
        find(about, R.id.about_logo, ImageView.class);
        find(about, R.id.copyright_text, TextView.class);
        // Each link must have non-empty text straight after inflation, so that text has to come
        // from the layout.
        for (int id : new int[] {R.id.about_link_privacy, R.id.about_link_jalteren_terms, R.id.about_link_website,
                R.id.about_link_legal_notices, R.id.about_link_google_terms, R.id.about_link_google_privacy_policy}) {
            assertTrue(find(about, id, TextView.class).getText().length() > 0);
        }

        View frue = inflate(R.layout.fragment_frue);
        find(frue, R.id.frue_pager, ViewPager.class);
        find(frue, R.id.frue_indicator, IconPageIndicator.class);
        find(frue, R.id.frue_action, TextView.class);
        View details = inflate(R.layout.fragment_map_items_details);
        assertTrue(details.isClickable());
        find(details, R.id.pager, ViewPager.class);
        find(details, R.id.indicator, IconPageIndicator.class);

        // These three layouts are checked only to inflate without throwing.
        assertNotNull(inflate(R.layout.view_frue_page_1));
        assertNotNull(inflate(R.layout.view_frue_page_2));
        assertNotNull(inflate(R.layout.no_info_window));
    }

    @Test
    public void menusHoldTheItemsTheCodeHandles() {
        NavigationView drawer = new NavigationView(context);
        drawer.inflateMenu(R.menu.app_drawer);
        for (int id : new int[] {R.id.navigation_item_tickets, R.id.navigation_item_help, R.id.navigation_item_about,
                R.id.navigation_item_rate, R.id.navigation_item_slowdowns}) {
            // findItem returns null for an unknown id, so a missing item fails with a
            // NullPointerException rather than an assertion.
            assertTrue(drawer.getMenu().findItem(id).getTitle().length() > 0);
        }
        Toolbar toolbar = new Toolbar(context);
        toolbar.inflateMenu(R.menu.layers_menu);
        assertNotNull(toolbar.getMenu().findItem(R.id.close));
        // Clearing first means the layers item found next can only come from main_menu, not from
        // layers_menu.
        toolbar.getMenu().clear();
        new MenuInflater(context).inflate(R.menu.main_menu, toolbar.getMenu());
        assertNotNull(toolbar.getMenu().findItem(R.id.layers));
    }
}
