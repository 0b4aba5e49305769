/*
 * Guards the resource ids that compiled code depends on. For each committed R class, it reads
 * every listed field by reflection and compares it with the id that the app's resource table gives
 * that type and name, then checks six fixed, consecutive ids. Further tests format strings and
 * plurals with the arguments the code passes and check that each argument appears in order. They
 * also check that every parking status has a non-empty label and that chosen drawables decode as
 * bitmaps. All lookups go through the Robolectric application's Resources.
 */
package com.jalteren.trafficlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.util.CompatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    /**
     * The Robolectric application; getIdentifier searches within its package name.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * The entries of the committed R classes that the code uses, as "type name name ...". The SDK
     * code holds their values, so the app's one resource table must give each the same id.
     */
    private static final String[] MAPS_R_USED = {
            "color coalesced_item_text_background on_street_parking_available route_outline_color " +
                    "secondary_route_dark secondary_route_light secondary_route_normal traffic_free_flow_dark " +
                    "traffic_free_flow_light traffic_free_flow_normal traffic_free_flow_text traffic_heavy_dark " +
                    "traffic_heavy_light traffic_heavy_normal traffic_heavy_text traffic_moderate_dark " +
                    "traffic_moderate_light traffic_moderate_normal traffic_moderate_text traffic_stop_and_go_dark " +
                    "traffic_stop_and_go_light traffic_stop_and_go_normal traffic_stop_and_go_text " +
                    "traffic_unavailable_dark traffic_unavailable_light traffic_unavailable_normal " +
                    "traffic_unavailable_text",
            "dimen coalesced_icon_layer_padding_first coalesced_icon_layer_padding_last " +
                    "coalesced_poi_padding_bottom_gt_10 coalesced_poi_padding_bottom_lt_10 " +
                    "coalesced_poi_padding_left_gt_10 coalesced_poi_padding_left_lt_10 coalesced_poi_padding_right_gt_10 " +
                    "coalesced_poi_padding_right_lt_10 coalesced_poi_padding_top_gt_10 coalesced_poi_padding_top_lt_10 " +
                    "on_street_parking_marker_available_bottom_offset on_street_parking_marker_mini_bottom_offset " +
                    "on_street_parking_marker_selected_bottom_offset on_street_parking_marker_unavailable_bottom_offset " +
                    "on_street_parking_segment_line_width parking_lot_marker_bottom_offset " +
                    "parking_lot_marker_mini_bottom_offset parking_lot_marker_selected_bottom_offset route_line_width",
            "drawable ic_current_location_dot ic_map_cluster_camera_dual ic_map_cluster_camera_single " +
                    "ic_map_cluster_camera_triple ic_map_cluster_parking_single ic_map_cluster_parking_single_selected " +
                    "ic_map_incident_cluster_accident_empty ic_map_incident_cluster_construction_empty " +
                    "ic_map_incident_cluster_hazard_empty ic_map_incident_cluster_number " +
                    "ic_map_incident_cluster_police_empty ic_map_poi_on_street_parking ic_map_poi_on_street_parking_mini " +
                    "ic_map_poi_on_street_parking_selected ic_map_poi_on_street_parking_unavailable " +
                    "ic_map_poi_parking_lot_mini ic_pin_accident ic_pin_congestion ic_pin_construction ic_pin_event " +
                    "ic_pin_hazard ic_pin_lane_closure ic_pin_police ic_pin_road_closure ic_pin_slowdown_sev_1 " +
                    "ic_pin_slowdown_sev_2 ic_pin_slowdown_sev_3 ic_pin_slowdown_sev_4 ic_pin_slowdown_sev_5",
            "id text",
            "layout no_info_window",
            "raw map_style",
            "string jalteren_distance_format_narrow jalteren_distance_format_short " +
                    "jalteren_incident_type_accident jalteren_incident_type_congestion " +
                    "jalteren_incident_type_construction jalteren_incident_type_event jalteren_incident_type_hazard " +
                    "jalteren_incident_type_lane_closure jalteren_incident_type_police " +
                    "jalteren_incident_type_road_closure jalteren_place_default_start_location_csv jalteren_units_km " +
                    "jalteren_units_miles",
            "style CoalescedIcon_TextAppearance_WhiteBackground_gt10 " +
                    "CoalescedIcon_TextAppearance_WhiteBackground_lt10",
            "integer google_play_services_version"
    };
    /**
     * Same format as MAPS_R_USED: the first word names the nested R class, and the rest are its
     * field names.
     */
    private static final String[] TOOLKIT_R_USED = {
            "bool is_phone", "color green100 green500 grey200 grey300 orange500 red300 red500"
    };
    /**
     * Repeats the toolkit entries next to its own, so each shared name must resolve to the same id
     * in both classes.
     */
    private static final String[] VPI_R_USED = {
            "attr vpiIconPageIndicatorStyle", "style Widget Widget_IconPageIndicator", "bool is_phone",
            "color green100 green500 grey200 grey300 orange500 red300 red500"
    };

    @Test
    public void committedRClassesMatchTheResourceTable() throws Exception {
        List<String> wrong = new ArrayList<>();
        // Mismatches from all three classes are gathered first, so that one failure lists every
        // wrong entry.
        check(com.jalteren.sdk.ui.maps.R.class, MAPS_R_USED, wrong);
        check(com.jalteren.sdk.ui.toolkit.R.class, TOOLKIT_R_USED, wrong);
        check(com.jalteren.sdk.ui.vpi.R.class, VPI_R_USED, wrong);
        // Joining the mismatches into one string makes the failure message show each of them on
        // its own line, against the expected empty text.
        assertEquals("", String.join("\n", wrong));

        // The ids that AboutFragment_ViewBinding names its fields after.
        int[] about = {R.id.about_link_privacy, R.id.about_link_jalteren_terms, R.id.about_link_website,
                R.id.about_link_legal_notices, R.id.about_link_google_terms, R.id.about_link_google_privacy_policy};
        // The ids must run consecutively from the fixed first value, in this order; for example,
        // about_link_website must be that value plus 2.
        for (int i = 0; i < about.length; i++) {
            assertEquals(2131820734 + i, about[i]);
        }
    }

    /**
     * Checks each name on each line and appends mismatches to wrong instead of failing at once. A
     * name with no field in the class makes getField throw, which ends the test with that
     * exception instead.
     */
    private void check(Class<?> r, String[] used, List<String> wrong) throws Exception {
        for (String line : used) {
            String[] words = line.split(" ");
            // For example, in "id text" the type is id and the only name is text.
            String type = words[0];
            for (int i = 1; i < words.length; i++) {
                String name = words[i];
                // Reads a static int of the nested class, for example
                // com.jalteren.sdk.ui.maps.R$color, so no instance is needed.
                int value = Class.forName(r.getName() + "$" + type).getField(name).getInt(null);
                // Style fields flatten the dots of style names into underscores, so they are
                // turned back: Widget_IconPageIndicator is looked up as Widget.IconPageIndicator.
                // getIdentifier gives 0 for a name the table lacks, which then reports as 0x0.
                int inTable = res.getIdentifier(type.equals("style") ? name.replace('_', '.') : name, type,
                        context.getPackageName());
                if (inTable != value) {
                    wrong.add(r.getName() + "." + type + "." + name + " is 0x" + Integer.toHexString(inTable)
                            + " in the table, 0x" + Integer.toHexString(value) + " in the class");
                }
            }
        }
    }

    /** Every string the code formats takes the arguments the code passes, in that order. */
    @Test
    public void formattedStringsTakeTheirArguments() {
        // getString with arguments formats the resource string itself; each result must contain
        // what was passed.
        assertHas(res.getString(R.string.permission_rationale_title, "A"), "A");
        assertHas(res.getString(R.string.permission_rationale_message, "A"), "A");
        assertHas(res.getString(R.string.permission_rationale_all_denied, "A"), "A");
        assertHas(res.getString(R.string.about_title, "A"), "A");
        // Here and below, the raw string is formatted by String.format, as the code does, and it
        // must place the arguments in the order given.
        assertHas(String.format(res.getString(R.string.about_copyright_info), "A", "1.0", "2026"), "A", "1.0", "2026");
        assertHas(res.getString(R.string.default_favorite_location_name, 7), "7");
        // With Locale.US, the result does not depend on the machine's default locale.
        assertHas(String.format(Locale.US, res.getString(R.string.incident_details_distance_format_near), "3.5 mi"), "3.5 mi");
        assertHas(String.format(Locale.US, res.getString(R.string.incident_details_distance_format_far), "100 mi"), "100 mi");
        assertHas(String.format(res.getString(R.string.incident_time_ends), "1/2/27"), "1/2/27");
        assertHas(String.format(res.getString(R.string.incident_details_format), "D"), "D");
        // The direction and the speed are formatted first and passed whole into the description,
        // so nested formatting is covered too.
        String direction = res.getString(R.string.dangerous_slowdown_direction_format, "east");
        String speed = res.getString(R.string.speed_miles_per_hour, 25);
        assertHas(speed, "25");
        assertHas(res.getString(R.string.dangerous_slowdown_description_format, "Heavy", speed, direction, "I-5"),
                "Heavy", speed, direction, "I-5");
        assertHas(String.format(res.getString(R.string.parking_block_price_format), "2 hours", "$3.00"), "2 hours", "$3.00");
        assertHas(String.format(res.getString(R.string.jalteren_distance_format_narrow), "3", "km"), "3", "km");
        assertHas(String.format(res.getString(R.string.jalteren_distance_format_short), "3", "km"), "3", "km");
        int[] plurals = {R.plurals.incidents_reported_days, R.plurals.incidents_reported_hours,
                R.plurals.incidents_reported_minutes, R.plurals.parking_price_hours, R.plurals.parking_price_minutes};
        for (int id : plurals) {
            // Quantities 1 and 12 exercise two plural forms, and each chosen form must include the
            // number.
            assertHas(String.format(Locale.US, res.getQuantityString(id, 1), 1), "1");
            assertHas(String.format(Locale.US, res.getQuantityString(id, 12), 12), "12");
        }
    }

    /**
     * Each part must occur after the end of the previous one. For example, with text "A, 1.0" and
     * parts A and 1.0, A is found at 0, the search resumes at 1 and finds 1.0 at 3. The message
     * quotes the whole text and the missing part.
     */
    private static void assertHas(String text, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = text.indexOf(part, from);
            assertTrue("\"" + text + "\" lacks \"" + part + "\" in order", at >= 0);
            from = at + part.length();
        }
    }

    /** The parking lot view looks its status label up by the enum name. */
    @Test
    public void everyParkingStatusHasALabel() {
        for (ParkingLot.ParkingStatus status : ParkingLot.ParkingStatus.values()) {
            // A constant named FOO_BAR is looked up as parking_lot_status_foo_bar, so a status
            // without that string fails here under its own name.
            String label = CompatUtils.lookupEnumResourceString(context, "parking_lot_status_" + status.name().toLowerCase());
            assertTrue(status.name(), label.length() > 0);
        }
    }

    /** Drawables that the code decodes or hands to the map as bitmaps. */
    @Test
    public void decodedDrawablesAreBitmaps() {
        for (int id : new int[] {R.drawable.ic_delete_pressed, R.drawable.ic_map_favorite, R.drawable.ic_pin_accident,
                R.drawable.ic_map_cluster_parking_single, R.drawable.ic_map_poi_on_street_parking}) {
            // BitmapFactory returns null for a resource it cannot decode as a bitmap, such as an
            // XML drawable, so this catches any listed drawable that is not a bitmap.
            Bitmap bitmap = BitmapFactory.decodeResource(res, id);
            assertNotNull(res.getResourceEntryName(id), bitmap);
            assertTrue(bitmap.getHeight() > 0);
        }
    }
}
