/*
 * Lists FavoriteGroup items in a row layout the caller chooses, showing each group's name and
 * color swatch. Counting, lookup, add and clear use the adapter's own mFavorites list. Row views
 * are reused through a holder kept in each view's tag.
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
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.views.FavoriteColorView;

import java.util.ArrayList;

public class FavoriteGroupArrayAdapter extends ArrayAdapter<FavoriteGroup> {

    /**
     * This is either a new empty list or the caller's list kept by reference, and setItems may
     * replace it, even with null.
     */
    public ArrayList<FavoriteGroup> mFavorites;
    private int layoutResource;

    public FavoriteGroupArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        // getView inflates this id itself, so it must be a full row layout that contains both
        // views the holder requires.
        this.layoutResource = textViewResourceId;
        this.mFavorites = new ArrayList<FavoriteGroup>();
    }

    public FavoriteGroupArrayAdapter(Context context, int resource, ArrayList<FavoriteGroup> items) {
        super(context, resource, items);
        this.layoutResource = resource;
        this.mFavorites = items;
    }

    @Override
    public int getCount() {
        return (mFavorites != null) ? mFavorites.size() : 0;
    }

    public void setItems(ArrayList<FavoriteGroup> items) {
        this.mFavorites = items;
        notifyDataSetChanged();
    }

    @Override
    public void add(FavoriteGroup object) {
        // This adds without notifying, so call notifyDataSetChanged afterwards to show the new
        // group.
        mFavorites.add(object);
    }

    public ArrayList<FavoriteGroup> getItems() {
        return mFavorites;
    }


    @Override
    public FavoriteGroup getItem(int position) {
        return mFavorites.get(position);
    }

    @Override
    public void clear() {
        super.clear();
        mFavorites.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteGroupHolder holder;

        // A recycled view already carries a holder in its tag from an earlier inflate. The cast
        // needs an Activity context.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(layoutResource, parent, false);
            holder = new FavoriteGroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteGroupHolder) convertView.getTag();
        }

        FavoriteGroup group = getItem(position);

        holder.mFavoriteGroupName.setText(group.name);
        holder.mFavoriteColorView.setColor(group.color);

        return convertView;
    }

    static class FavoriteGroupHolder {
        @InjectView(R.id.favorite_group_name)
        TextView mFavoriteGroupName;
        @InjectView(R.id.favorite_color_view)
        FavoriteColorView mFavoriteColorView;

        public FavoriteGroupHolder(View v){
            ButterKnife.inject(this, v);
        }
    }
}
