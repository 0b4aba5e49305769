/*
 * Maps the app's four binding layouts to their binding classes. getLayoutId turns a view tag such
 * as "layout/view_camera_details_0" into a layout resource id, and getDataBinder turns that id and
 * an inflated view into the matching binding through its static bind. An unknown tag gives 0 and
 * an unknown id gives null, so a caller must check both results. convertBrIdToString turns a BR
 * field index back into its name from a fixed table.
 */
package android.databinding;
import com.jalteren.trafficlights.BR;
class DataBinderMapper  {
    final static int TARGET_MIN_SDK = 21;
    public DataBinderMapper() {
    }
    /**
     * Each case calls the binding class's bind with the single root view and the component. Any
     * other id, including the 0 that getLayoutId returns for an unknown tag, falls through to
     * null.
     */
    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch(layoutId) {
                case com.jalteren.trafficlights.R.layout.view_camera_details:
                    return com.jalteren.trafficlights.databinding.CameraDetailsBinding.bind(view, bindingComponent);
                case com.jalteren.trafficlights.R.layout.view_edit_favorite_list_item:
                    return com.jalteren.trafficlights.databinding.FavoriteListItemBinding.bind(view, bindingComponent);
                case com.jalteren.trafficlights.R.layout.view_incident_details:
                    return com.jalteren.trafficlights.databinding.IncidentDetailsBinding.bind(view, bindingComponent);
                case com.jalteren.trafficlights.R.layout.view_item_favorite_list_item:
                    return com.jalteren.trafficlights.databinding.FavoriteItemBinding.bind(view, bindingComponent);
        }
        return null;
    }
    /**
     * The multi-view form has no cases, so it returns null for every layout id.
     */
    android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        switch(layoutId) {
        }
        return null;
    }
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The switch on hashCode narrows the tag to one candidate. The equals check inside each
        // case is still needed because a different string can share that hash; on a mismatch,
        // break leads to the final 0.
        final int code = tag.hashCode();
        switch(code) {
            case -682126834: {
                if(tag.equals("layout/view_camera_details_0")) {
                    return com.jalteren.trafficlights.R.layout.view_camera_details;
                }
                break;
            }
            case 910402594: {
                if(tag.equals("layout/view_edit_favorite_list_item_0")) {
                    return com.jalteren.trafficlights.R.layout.view_edit_favorite_list_item;
                }
                break;
            }
            case -1589696965: {
                if(tag.equals("layout/view_incident_details_0")) {
                    return com.jalteren.trafficlights.R.layout.view_incident_details;
                }
                break;
            }
            case 816793273: {
                if(tag.equals("layout/view_item_favorite_list_item_0")) {
                    return com.jalteren.trafficlights.R.layout.view_item_favorite_list_item;
                }
                break;
            }
        }
        return 0;
    }
    String convertBrIdToString(int id) {
        // Index 0 is "_all" and indexes 1 to 3 are the bound variables. An id outside 0..3, such
        // as -1 or 4, returns null instead of throwing ArrayIndexOutOfBoundsException.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }
    /**
     * The names are held in BR index order. Because the class is nested, Java initialises it, and
     * builds the array, only on the first lookup.
     */
    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all"
            ,"camera"
            ,"favoriteLocation"
            ,"incident"};
    }
}
