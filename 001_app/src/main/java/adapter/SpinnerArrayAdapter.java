package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellator.aispeechgl.R;

import java.util.List;

/**
 * A spinner's list of names whose drop-down marks the entry that its spinner has selected, in
 * the selected-tab colour; the other entries take the normal text colour.
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {
    private final Spinner spinner;

    public SpinnerArrayAdapter(Context context, int resource, List<String> objects, Spinner spinner) {
        super(context, resource, objects);
        this.spinner = spinner;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        if (view instanceof TextView) {
            int color = position == spinner.getSelectedItemPosition()
                    ? R.color.my_tab_text_color : R.color.my_text_color;
            ((TextView) view).setTextColor(getContext().getResources().getColor(color));
        }
        return view;
    }
}
