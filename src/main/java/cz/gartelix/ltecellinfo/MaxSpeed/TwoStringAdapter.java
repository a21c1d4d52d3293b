/*
 * Adapts two parallel string lists to rows of the two_string layout, putting the first list's
 * entry in string_one and the second's in string_two. Rows are recycled through convertView, and a
 * ViewHolder kept in each row's tag spares repeated lookups.
 */
package cz.gartelix.ltecellinfo.MaxSpeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.gartelix.ltecellinfo.R;

import java.util.List;

public class TwoStringAdapter extends ArrayAdapter<String>
{
    private final Context context;
    private final List<String> firstColumn;
    private final List<String> secondColumn;

    public TwoStringAdapter(Context context, List<String> first, List<String> second)
    {
        // The first list is the backing data, so the row count comes from it. secondColumn is read
        // at the same positions and must be at least as long.
        super(context, R.layout.two_string, first);
        this.firstColumn = first;
        this.secondColumn = second;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        // A new row is inflated and its two TextViews cached only when there is no row to reuse;
        // recycled rows keep the holder set here.
        if(rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.two_string, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textOne = (TextView) rowView.findViewById(R.id.string_one);
            viewHolder.textTwo = (TextView) rowView.findViewById(R.id.string_two);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.textOne.setText(firstColumn.get(position));
        holder.textTwo.setText(secondColumn.get(position));

        return rowView;
    }

    static class ViewHolder
    {
        TextView textOne;
        TextView textTwo;
    }
}
