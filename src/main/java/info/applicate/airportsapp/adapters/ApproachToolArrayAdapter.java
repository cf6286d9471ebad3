/*
 * Lists the points of an approach path, one row each with a distance and an altitude, and colours
 * the rows at or below an altitude threshold. setData replaces the items, units, threshold,
 * highlight colour and the header and footer texts in one call, then refreshes the list. The
 * header text appears only above the first row and the footer only below the last row.
 */
package info.applicate.airportsapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.models.helper.ApproachPathItem;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class ApproachToolArrayAdapter extends ArrayAdapter<ApproachPathItem> {

    /**
     * The doubled percent sign survives the first format as a literal %d, so formatting this with
     * a unit string gives a second format string for the altitude.
     */
    private String unitFormat = "%%d %s";

    private ArrayList<ApproachPathItem> items;

    private double altitudeThreshold;
    private String unitCode;
    private int highlightColor;

    private int darkGreyColor;
    private int darkerGreyColor;

    private String headerText;
    private String footerText;

    public ApproachToolArrayAdapter(Context context, ArrayList<ApproachPathItem> objects, String units, double altitudeThreshold, int highlightColor) {
        // The header and footer texts start as null and are set only through setData.
        super(context, R.layout.list_item_tool_result_approach, objects);

        this.items = objects;
        this.altitudeThreshold = altitudeThreshold;
        this.unitCode = units;
        this.highlightColor = highlightColor;

        darkerGreyColor = getContext().getResources().getColor(R.color.darker_grey);
        darkGreyColor = getContext().getResources().getColor(R.color.dark_grey);
    }


    public void setData(ArrayList<ApproachPathItem> items, String units, double altitudeThreshold, int highlightColor, String headerText, String footerText) {
        this.items = items;
        this.altitudeThreshold = altitudeThreshold;
        this.unitCode = units;
        this.highlightColor = highlightColor;
        this.headerText = headerText;
        this.footerText = footerText;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public ApproachPathItem getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public void clear() {
        // Clears the superclass storage and then this adapter's own list, which is the one
        // getCount and getItem read.
        super.clear();
        this.items.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_tool_result_approach, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            holder.header.setText(headerText);
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }

        // With a single item, position 0 is both first and last, so that row shows the header and
        // the footer together.
        if (position == getCount() - 1) {
            holder.footer.setText(footerText);
            holder.footer.setVisibility(View.VISIBLE);
        } else {
            holder.footer.setVisibility(View.GONE);
        }

        ApproachPathItem item = getItem(position);

        // unitCode must be a decimal integer string, or Integer.valueOf throws. For example, if
        // the unit lookup returns ft, the format becomes %d ft, and an altitude of 1234.9 is cast
        // down to 1234 and shown as 1234 ft.
        String units = String.format(unitFormat, Utils.unitStringForUnit(Integer.valueOf(unitCode)));

        // The distance is shown without its sign, to one decimal place with English digits, so
        // -4.5 shows as 4.5 nm.
        holder.result1.setText(String.format(Locale.ENGLISH, "%.1f nm", Math.abs(item.distance)));
        holder.result2.setText(String.format(units, (int) item.altitude));

        // Both colours are set on each branch because a recycled row keeps the colours it was last
        // given.
        if (item.altitude <= altitudeThreshold) {
            holder.result1.setTextColor(darkerGreyColor);
            holder.result2.setTextColor(highlightColor);
        } else {
            holder.result1.setTextColor(darkGreyColor);
            holder.result2.setTextColor(darkGreyColor);
        }

        return convertView;
    }

    static class ViewHolder {
        @InjectView(R.id.result1)
        TextView result1;

        @InjectView(R.id.result2)
        TextView result2;

        @InjectView(R.id.approach_header)
        TextView header;

        @InjectView(R.id.approach_footer)
        TextView footer;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

}
