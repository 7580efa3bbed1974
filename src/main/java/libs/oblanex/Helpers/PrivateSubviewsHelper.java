package libs.oblanex.Helpers;

import android.view.View;
import android.view.ViewGroup;

public class PrivateSubviewsHelper {
    /**
     * Removes the subview of SuperView that has the given id (if any) and, if SubView is not null,
     * gives SubView that id and adds it to SuperView.
     * 
     * @param SuperView
     * @param SubView
     * @param ID
     */
    public static void AddViewForId(ViewGroup SuperView, View SubView, int ID) {
        // Removing any existing view first means passing a null SubView just clears the slot for
        // this id.
        View theOldSubView = SuperView.findViewById(ID);
        if (theOldSubView != null) SuperView.removeView(theOldSubView);
        
        if (SubView != null) {
            SubView.setId(ID);
            SuperView.addView(SubView);
        }
    }

}
