/*
 * Lists notes and documents together in one list, using one row layout for Note items and another
 * for all other items. getViewTypeCount and getItemViewType tell the list there are two row kinds,
 * so a recycled row is handed back only for an item of its own kind. getView then fills the holder
 * found in that row's tag. Each row's overflow button forwards taps to a popup delegate set
 * through setDelegate.
 */
package info.applicate.airportsapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.interfaces.AirportDocument;
import info.applicate.airportsapp.interfaces.PopupAdapterDelegate;
import info.applicate.airportsapp.models.Document;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.utils.FileUtils;

import java.util.ArrayList;

public class DocumentArrayAdapter extends ArrayAdapter<AirportDocument> {

    /**
     * The adapter reads this list, not the superclass storage, for counts and items. getItems
     * hands out this same list, not a copy.
     */
    public ArrayList<AirportDocument> mDocs;
    private PopupAdapterDelegate popupDelegate;

    public DocumentArrayAdapter(Context context, ArrayList<AirportDocument> items) {
        super(context, R.layout.list_item_note, items);
        this.mDocs = items;
    }

    @Override
    public int getCount() {
        return (mDocs != null) ? mDocs.size() : 0;
    }

    public void setItems(ArrayList<AirportDocument> items) {
        this.mDocs = items;
        notifyDataSetChanged();
    }

    @Override
    public void add(AirportDocument object) {
        this.mDocs.add(object);
    }

    public ArrayList<AirportDocument> getItems() {
        return mDocs;
    }

    @Override
    public AirportDocument getItem(int position) {
        return mDocs.get(position);
    }

    public void deleteItem(int position) {
        this.mDocs.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();
        this.mDocs.clear();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 selects the note layout and type 1 the document layout in getView. Both values
        // must stay below getViewTypeCount.
        if (this.getItem(position) instanceof Note) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            if (this.getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.list_item_note, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.list_item_doc, parent, false);
            }
            // One holder class serves both layouts because all its fields are optional.
            holder = new NoteHolder(convertView);

            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (NoteHolder) convertView.getTag();
        }

        Note item;
        // Any item that is not a Note is cast to Document, so the list may hold only these two
        // kinds.
        if (this.getItem(position) instanceof Note) {
            // Note
            item = (Note) getItem(position);
            holder.mTitleTextView.setText(item.title);
            holder.mTextView.setText(item.text);
        } else {
            // Doc
            Document doc = (Document) getItem(position);
            holder.mTitleTextView.setText(doc.fileName);
            // The icon is chosen by file path: one drawable for paths that FileUtils.isImage
            // accepts and another for the rest.
            holder.mIcon.setImageResource((FileUtils.isImage(doc.filePath) ?
                    R.drawable.ic_image_grey600_36dp :
                    R.drawable.ic_attach_file_grey600_36dp
            ));
        }

        // A new listener is set on every bind. It passes the tapped button, not the row position,
        // to the delegate and does nothing while no delegate is set.
        holder.mOverflowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupDelegate != null) {
                    popupDelegate.showPopUp(v);
                }
            }
        });

        return convertView;
    }

    public void setDelegate(PopupAdapterDelegate delegate) {
        this.popupDelegate = delegate;
    }

    static class NoteHolder {
        @InjectView(R.id.title_field)
        @Optional
        TextView mTitleTextView;

        @InjectView(R.id.btn_popup_note)
        @Optional
        ImageButton mOverflowImageView;

        @InjectView(R.id.text_field)
        @Optional
        TextView mTextView;

        @InjectView(R.id.imageview_doc_icon)
        @Optional
        ImageView mIcon;

        public NoteHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
