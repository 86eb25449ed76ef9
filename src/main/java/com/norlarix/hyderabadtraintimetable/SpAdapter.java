/*
 * Extends SimpleAdapter to recolor each row after the base class binds its data. Rows 0 and 1 are
 * grey; from row 2 on, even positions take the light color of Global.trainLine and odd ones stay
 * transparent, e.g. rows 2, 4 and 6 are colored while 3 and 5 are clear.
 */
package com.norlarix.hyderabadtraintimetable;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

//Adapter class for setting alternate background colour i.e Zebra style
//Used by results page
@SuppressWarnings("all")
public class SpAdapter extends SimpleAdapter {
    /**
     * Kept so getView can look up color resources.
     */
    private Context myContext;

    //**Custom constructor that captures context

    public SpAdapter(Context context, List<HashMap<String,String>> listItems, int listItemLayout, String[] listItemKeys,
                                    int[] listitemsIds) {
        super(context, listItems, listItemLayout, listItemKeys, listitemsIds);
        this.myContext = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Reset first because a recycled convertView keeps the color set for an earlier position.
        view.setBackgroundColor(Color.TRANSPARENT);

        if (position < 2) {
            // the header row
            view.setBackgroundColor(myContext.getResources().getColor(R.color.grey));
        } else {
            // A trainLine outside R1 to R4 leaves even rows transparent as well.
            if (position % 2 == 0) {
                if (Global.trainLine.equals("R1")) {
                    // a zebra style background
                    view.setBackgroundColor(myContext.getResources().getColor(R.color.r1backlight));
                }
                if (Global.trainLine.equals("R2")) {
                    // a zebra style background
                    view.setBackgroundColor(myContext.getResources().getColor(R.color.r2backlight));
                }
                if (Global.trainLine.equals("R3")) {
                    // a zebra style background
                    view.setBackgroundColor(myContext.getResources().getColor(R.color.r3backlight));
                }
                if (Global.trainLine.equals("R4")) {
                    // a zebra style background
                    view.setBackgroundColor(myContext.getResources().getColor(R.color.r4backlight));
                }
            }
        }

        return view;
    }
}
