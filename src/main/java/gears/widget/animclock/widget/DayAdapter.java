package gears.widget.animclock.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Two line list of languages: the title from the given names, the subtitle from the activity's
 * languageCodes at the same position.
 */
class DayAdapter extends ArrayAdapter<String> {

    /** Titles shown for each item. */
    final String[] dayNames;

    /**  Activity reference. */
    final WidgetConfig config;


    DayAdapter(WidgetConfig c, Context context, int resource, int textViewResourceId, String[] objects, String[] _dayNames) {
        super(context, resource, textViewResourceId, objects);
        config = c;
        dayNames    = _dayNames;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base view fills text1 from the item, which is then overwritten below.
        final View view     = super .getView(position, convertView, parent);

        TextView  title     = (TextView) view.findViewById(android.R.id.text1);
        TextView  text      = (TextView) view.findViewById(android.R.id.text2);

        title.setTextSize(16);
        title.setTypeface(null, Typeface.BOLD);

        // Both arrays are indexed by position, so they must be at least as long as the item list.
        title.setText(dayNames[position]);
        text .setText(config.languageCodes[position]);

        return view;
    }
}
