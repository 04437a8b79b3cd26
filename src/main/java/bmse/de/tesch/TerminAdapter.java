/*
 * Fills list rows with Termin slots, each showing the start time and state text over a background
 * gradient colored by the slot's state. getView reuses recycled rows through a TerminHolder kept
 * in the row's tag. The holder also attaches the shared long-click listener to both text views.
 * The context passed in must be an Activity, since new rows are inflated with its layout inflater.
 */
package bmse.de.tesch;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TerminAdapter extends ArrayAdapter<Termin> {
    private Context context;
    private ArrayList<Termin> data = null;
    private int ListRowresourceId;
    private View.OnLongClickListener Listener;

    public TerminAdapter(Context context, int layoutResourceId, ArrayList<Termin> newData, View.OnLongClickListener longListener) {
        super(context, layoutResourceId, newData);
        ListRowresourceId = layoutResourceId;
        this.context = context;
        data = newData;
        Listener = longListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag, set by the TerminHolder
        // constructor, so only a new row is inflated.
        View row = convertView;
        TerminHolder holder;

        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(ListRowresourceId, parent, false);

            holder = new TerminHolder(row, Listener);

        }
        else
        {
            holder = (TerminHolder)row.getTag();
        }

        holder.UpdateValues(data.get(position));
        // A new background is built on every call, so a recycled row never keeps the previous
        // slot's color.
        row.setBackgroundDrawable(newBkShape(data.get(position).ColorFromState()));

        return row;
    }

    /**
     * StateListDrawable uses the first entry whose states match, so the pressed look, listed
     * first, wins over the enabled normal look.
     */
    private StateListDrawable newBkShape(int color){
        StateListDrawable rt = new StateListDrawable();
        GradientDrawable normal = newBkDrawable(color, false);
        GradientDrawable pressed = newBkDrawable(color, true);

        rt.addState(new int[] {android.R.attr.state_long_pressable}, pressed);
        rt.addState(new int[] {android.R.attr.state_pressed}, pressed);
        rt.addState(new int[] {android.R.attr.state_focused }, pressed);
        rt.addState(new int[] {android.R.attr.state_enabled }, normal);

        return rt;
    }

    /**
     * Builds a three-stop vertical gradient: the state color at top and bottom, and a resource
     * color in the middle that differs for the pressed variant.
     */
    private GradientDrawable newBkDrawable(int color, boolean toPressed){
        int[] _thisItemColors;
        if (toPressed) {
            _thisItemColors = new int[]{color, context.getResources().getColor(R.color.color_termin_center_Pressed), color};
        }
        else {
            _thisItemColors = new int[]{color, context.getResources().getColor(R.color.color_termin_center_Normal), color};
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, _thisItemColors);

        gradientDrawable.setGradientCenter(0.5f, 0.825f);
        gradientDrawable.setColors(_thisItemColors);

        return gradientDrawable;
    }

    public static class TerminHolder
    {
        public TextView txtTime;
        public TextView txtState;

        /**
         * Copy of the shown slot's state, updated by UpdateValues.
         */
        public int State;

        public TerminHolder(View row, View.OnLongClickListener longListener)
        {
            txtTime = row.findViewById(R.id.txvEntryTime);
            txtTime.setOnLongClickListener(longListener);
            txtState = row.findViewById(R.id.txvEntryState);
            txtState.setOnLongClickListener(longListener);

            // getView relies on this tag to find the holder of a recycled row.
            row.setTag(this);
        }

        public void UpdateValues(Termin termin){
            txtTime.setText(termin.StartAsString());
            txtState.setText(termin.StateAsString());
            State = termin.State;
        }

    }
}
