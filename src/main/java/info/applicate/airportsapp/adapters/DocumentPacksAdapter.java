/*
 * Shows DocumentPack items as rows that cannot be selected, each with the pack name, a
 * revision-and-file-count line and an overflow button that passes its click to a
 * PopupAdapterDelegate. Counting, lookup, add, delete and clear all go through the adapter's own
 * mDocs list, and setItems swaps that list and refreshes the rows.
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
import info.applicate.airportsapp.interfaces.PopupAdapterDelegate;
import info.applicate.airportsapp.models.DocumentPack;

import java.util.ArrayList;

public class DocumentPacksAdapter extends ArrayAdapter<DocumentPack> {

    /**
     * The caller's list is kept by reference, both here and in setItems, so changes made through
     * getItems are the rows the adapter shows.
     */
    public ArrayList<DocumentPack> mDocs;
    private PopupAdapterDelegate popupDelegate;

    public DocumentPacksAdapter(Context context, ArrayList<DocumentPack> allPacks) {
        super(context, R.layout.list_item_note, allPacks);
        this.mDocs = allPacks;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable, so only the overflow button reacts to touches.
        return false;
    }

    @Override
    public int getCount() {
        // A null list, as after setItems(null), shows as an empty list.
        return (mDocs != null) ? mDocs.size() : 0;
    }

    public void setItems(ArrayList<DocumentPack> items) {
        this.mDocs = items;
        notifyDataSetChanged();
    }

    @Override
    public void add(DocumentPack object) {
        // This does not call notifyDataSetChanged, so the caller refreshes the list after adding.
        mDocs.add(object);
    }

    public ArrayList<DocumentPack> getItems() {
        return mDocs;
    }


    @Override
    public DocumentPack getItem(int position) {
        return mDocs.get(position);
    }

    public void deleteItem(int position){
        mDocs.remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // super.clear() empties ArrayAdapter's own storage, and mDocs is cleared too because it is
        // the list that getCount and getItem read.
        super.clear();
        mDocs.clear();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentPackHolder holder;

        // A new row inflates the doc-pack layout and stores its holder in the tag, while a
        // recycled row gets its holder back from that tag. The cast needs the context to be an
        // Activity.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_doc_pack, parent, false);
            holder = new DocumentPackHolder(convertView);
            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (DocumentPackHolder) convertView.getTag();
        }
        holder.mName.setText(getItem(position).name);
        // For example, revision "3" and fileCount 12 give "Revision 3 - 12 files".
        holder.mInfo.setText(String.format("Revision %s - %d files", getItem(position).revision,getItem(position).fileCount));
        // The listener is set again on every bind, and the delegate is read when the click
        // happens, so a delegate set later still gets the clicks.
        holder.mOverflowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupDelegate != null){
                    popupDelegate.showPopUp(view);
                }
            }
        });
        return convertView;
    }

    static class DocumentPackHolder {
        @Optional
        @InjectView(R.id.name)
        TextView mName;
        @Optional
        @InjectView(R.id.btn_popup_overflow)
        ImageButton mOverflowImageView;
        @Optional
        @InjectView(R.id.info)
        TextView mInfo;

        public DocumentPackHolder(View v){
            ButterKnife.inject(this, v);
        }
    }

    public void setDelegate(PopupAdapterDelegate delegate){
        this.popupDelegate = delegate;
    }

}
