/*
 * Colors train-detail rows by comparing each row's station text with the chosen source and
 * destination names in Global: a source match is green and a destination match is red.
 */
package com.norlarix.hyderabadtraintimetable;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

//Adapter class for train details
@SuppressWarnings("all")
public class TdAdapter extends SimpleAdapter {
    private Context myContext;

    public TdAdapter(Context context, List<HashMap<String,String>> listItems, int listItemLayout, String[] listItemKeys,
                    int[] listitemsIds) {
        super(context, listItems, listItemLayout, listItemKeys, listitemsIds);
        this.myContext = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Cleared first so a recycled row that was green or red does not keep that color.
        view.setBackgroundColor(Color.TRANSPARENT);

        int staColour;
        // The row layout must contain a TextView with id station; the match below is exact and
        // case-sensitive.
        TextView tvStation = view.findViewById(R.id.station);
        String stringTvStation = tvStation.getText().toString();

        //Code to set colour on source and destination stations

        if(stringTvStation.equals(Global.Sourcevaltxt))
        {
            staColour  = myContext.getResources().getColor(R.color.green);
            view.setBackgroundColor(staColour);
        }

        // Checked after the source, so a station equal to both ends up red.
        if(stringTvStation.equals(Global.Destinationvaltxt))
        {
            staColour  = myContext.getResources().getColor(R.color.red);
            view.setBackgroundColor(staColour);
        }

        return view;
    }
}
