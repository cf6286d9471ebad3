/*
 * Shows a list of Airport objects as rows, each with city, name, identifiers, ATIS text, an
 * optional distance-and-bearing line and one colour mark per favourite group. For counts and items
 * the adapter reads its own airports list, not the superclass storage, so setItems, clear and
 * removeItem all act on that list. getView reuses recycled rows through the AirportHolder kept in
 * each row's tag. The alternates and overflow flags, set beforehand, decide which parts a row
 * shows, and overflow taps go to a delegate the owner sets.
 */
package info.applicate.airportsapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.views.FavoriteColorView;

import java.util.ArrayList;
import java.util.List;

public class AirportArrayAdapter extends ArrayAdapter<Airport> {

    public interface PopUpAdapterDelegate {
        public void showPopUp(View view);
    }

    protected int layout;
    private List<Airport> airports;
    private PopUpAdapterDelegate delegate;

    private boolean alternatesMode = false;
    private boolean overflowEnabled = false;

    private String alternatesCountTitle;
    private String alternatesCountMultipleTitle;

    public AirportArrayAdapter(Context context, int layout, List<Airport> objects) {
        super(context, layout, objects);
        // A null list becomes an empty one so that getItem and clear can work on it. A non-null
        // list is kept as the same object, so the caller's later changes to it show up here.
        this.airports = (objects == null) ? new ArrayList<Airport>() : objects;
        this.layout = layout;
    }

    public void setAlternatesMode(boolean mode) {
        alternatesMode = mode;
        alternatesCountTitle = getContext().getString(R.string.title_alternates_count);
        alternatesCountMultipleTitle = getContext().getString(R.string.title_alternates_count_multiple);
    }

    public void setDelegate(PopUpAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public Airport getItem(int position) {
        return airports.get(position);
    }

    @Override
    public int getCount() {
        return (airports != null) ? airports.size() : 0;
    }

    @Override
    public void clear() {
        airports.clear();
        notifyDataSetChanged();
    }

    public void setOverflow(boolean overflow) {
        this.overflowEnabled = overflow;
    }

    /**
     * Returns a copy, so callers can change it without touching the adapter's list.
     */
    public ArrayList<Airport> getItems() {
        return new ArrayList<Airport>(airports);
    }

    /**
     * Unlike setItems and clear, this does not notify the list view, so the caller has to call
     * notifyDataSetChanged.
     */
    public void removeItem(int position) {
        airports.remove(position);
    }

    public void setItems(List<Airport> items) {
        airports = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AirportHolder holder = null;
        if (convertView == null) {
            // The context is cast to Activity to get its inflater, so this adapter only works when
            // it is built with an Activity context.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(layout, parent, false);

            holder = new AirportHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AirportHolder) convertView.getTag();
        }

        Airport airport = getItem(position);

        holder.cityTextView.setText(airport.city);
        holder.nameTextView.setText(airport.name);
        holder.leftInfoTextView.setText(airport.getLongIdentifierString());
        holder.rightInfoTextView.setText(airport.atis);

        // The listener is only attached when overflow is enabled. The click passes the tapped
        // view, not the row position, to the delegate and does nothing while no delegate is set.
        if (overflowEnabled) {
            holder.overflowImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.showPopUp(v);
                    }
                }
            });
        }

        String distAndBearing = String.valueOf(airport.distanceFromSpecificAirportInNM);
        // The center line is shown only in alternates mode, with the distance-and-bearing text.
        // Otherwise it is set to GONE so it takes no space.
        if (distAndBearing.length() > 0 && alternatesMode) {
            holder.centerInfoTextView.setVisibility(View.VISIBLE);
            holder.centerInfoTextView.setText(airport.getDistanceAndBearingIdentifier());
        } else {
            holder.centerInfoTextView.setVisibility(View.GONE);
        }

        // The colours are cleared first because a recycled row still holds the marks of the
        // airport it showed before. Then one colour is added per favourite group.
        holder.favoriteColorView.clearColors();
        for (FavoriteGroup group : airport.favorites) {
            holder.favoriteColorView.addColor(group.color);
        }

        return convertView;
    }

    static class AirportHolder {
        @InjectView(R.id.city)
        TextView cityTextView;

        @InjectView(R.id.name)
        TextView nameTextView;

        @InjectView(R.id.left_info)
        TextView leftInfoTextView;

        @InjectView(R.id.right_info)
        TextView rightInfoTextView;

        @InjectView(R.id.centerInfo)
        TextView centerInfoTextView;

        @InjectView(R.id.favorite_color_view)
        FavoriteColorView favoriteColorView;

        @InjectView(R.id.btn_popup_overflow)
        @Optional
        ImageButton overflowImageView;

        public AirportHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }
}
