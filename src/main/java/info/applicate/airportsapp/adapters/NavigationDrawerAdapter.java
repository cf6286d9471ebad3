/*
 * Fills a navigation drawer from a mixed array in which String entries are section headers and
 * DrawerMenuItem entries are menu rows. The type at each position decides the layout, whether the
 * row can be tapped, its id and how it is bound. Declaring two view types lets the list recycle
 * headers and menu rows separately.
 */
package info.applicate.airportsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.models.helper.DrawerMenuItem;

public class NavigationDrawerAdapter extends ArrayAdapter<Object> {

    private Object[] items;
    private int headerViewType = 0;
    private int itemViewType = 1;
    private int itemLayout;

    public NavigationDrawerAdapter(Context context, int textViewResourceId, Object[] objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.itemLayout = textViewResourceId;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        // Every header reports id 0, and a menu row reports its DrawerMenuItem id. An element that
        // is neither type fails the cast.
        if(getItem(position) instanceof String) return 0;
        return ((DrawerMenuItem) getItem(position)).id;
    }

    @Override
    public int getItemViewType(int position) {
        return (items[position] instanceof String) ? headerViewType : itemViewType;
    }

    @Override
    public boolean isEnabled(int position) {
        int viewType = getItemViewType(position);
        if(viewType == headerViewType) return false;
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // With two view types, the list hands back a convertView of the same type as this
        // position, so only a new view has to choose its layout here.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            convertView = mInflater.inflate((viewType == headerViewType) ? R.layout.list_header_drawer : itemLayout, parent, false);
        }
        if(viewType == headerViewType){
            TextView textView = (TextView) convertView.findViewById(R.id.title_name);
            textView.setText((String) getItem(position));
        }else{
            // Menu rows need item_name and item_icon in the layout given to the constructor, and
            // headers need title_name in list_header_drawer.
            DrawerMenuItem item = (DrawerMenuItem) getItem(position);

            TextView nameTextView = (TextView) convertView.findViewById(R.id.item_name);
            nameTextView.setText(item.title);

            ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
            icon.setImageDrawable(item.image);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
