/*
 * Represents a user note tied to an airport, stored as a database row, passed in Parcels, and
 * exported or imported as text. In the text form each note is a title line, its text and a
 * NotePartDelimiter line. toString builds that text and toBase64String encodes it.
 * instantiateFromBase64Text decodes such text and hands it to instantiateFromText, which splits it
 * back into notes for one airport id. The getters serve the AirportDocument interface.
 */
package info.applicate.airportsapp.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import info.applicate.airportsapp.interfaces.AirportDocument;
import info.applicate.airportsapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Note implements Parcelable, AirportDocument
{
    public int    id;
    public int    airportId;
    public String title;
    public String text;
    public long   modificationDate;

    public Note()
    {
        // New notes are stamped with their creation time.
        modificationDate = System.currentTimeMillis();
    }

    public Note(Cursor cursor)
    {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        airportId = cursor.getInt(cursor.getColumnIndex("AirportId"));
        title = cursor.getString(cursor.getColumnIndex("Title"));
        text = cursor.getString(cursor.getColumnIndex("Text"));
        // The modification time is set to now rather than read from the row.
        modificationDate = System.currentTimeMillis();
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the two must change together.
     */
    public Note(Parcel parcel)
    {
        id = parcel.readInt();
        airportId = parcel.readInt();
        title = parcel.readString();
        text = parcel.readString();
        modificationDate = parcel.readLong();
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("AirportId", airportId);
        values.put("Title", title);
        values.put("Text", text);
        // ModificationDate is stamped with the save time, independent of the modificationDate
        // field, and id is not put into the values.
        values.put("ModificationDate", System.currentTimeMillis());
        return values;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(id);
        parcel.writeInt(airportId);
        parcel.writeString(title);
        parcel.writeString(text);
        parcel.writeLong(modificationDate);
    }

    /**
     * Separates notes in the text form; it contains no regex metacharacters, so String.split
     * matches it literally.
     */
    public static final String NotePartDelimiter = "#####";

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel parcel)
        {
            return new Note(parcel);
        }

        @Override
        public Note[] newArray(int size)
        {
            return new Note[size];
        }
    };

    /**
     * Encodes the UTF-8 bytes of the toString output as Base64 with the DEFAULT flags, which
     * insert line breaks in long output.
     */
    public static String toBase64String(ArrayList<Note> notes)
    {
        String text = Note.toString(notes);
        byte[] data = null;
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Example: notes ("Gate", "Use stand 4") and ("Fuel", "Jet A1") give "Gate\nUse stand
     * 4\n#####\nFuel\nJet A1\n#####\n"; a null title or text appears as "null".
     */
    public static String toString(List<Note> notes)
    {
        String text = "";
        for (Note currentNote : notes) {
            text += currentNote.title + "\n";
            text += currentNote.text + "\n";
            text += NotePartDelimiter + "\n";
        }
        return text;
    }

    public static ArrayList<Note> instantiateFromBase64Text(String base64, String identifier) throws UnsupportedEncodingException
    {
        /*- Identifier may be wrapped in underscores like _1234_, which are stripped here. */
        int id = Integer.valueOf(identifier.replace("_", ""));
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // Decodes as UTF-8 to match toBase64String.
        String text = new String(data, "UTF-8");
        return instantiateFromText(text, id);
    }

    public static ArrayList<Note> instantiateFromText(String text, int airportId)
    {
        try {
            ArrayList<Note> notes = new ArrayList<>();
            // For the example text, the parts are "Gate\nUse stand 4\n", "\nFuel\nJet A1\n" and a
            // lone "\n" after the last delimiter.
            String[] parts = text.split(NotePartDelimiter);
            for (String currentPart : parts) {
                // A part shorter than two characters ends parsing and returns the notes gathered
                // so far; the trailing "\n" hits this, and so would a short part in the middle,
                // dropping every note after it.
                if (currentPart.length() < 2) {
                    return notes;
                }
                String trimmedPart = currentPart.trim();
                Note note = new Note();
                note.airportId = airportId;
                // The title is the first line of the trimmed part.
                note.title = trimmedPart.split(("\\n"))[0];
                Utils.log(note.title);
                // Removes the first occurrence of the title, quoted so regex characters in it
                // match literally, then trims: "Gate\nUse stand 4" leaves "Use stand 4".
                note.text = trimmedPart.replaceFirst(Pattern.quote(note.title), "").trim();
                notes.add(note);
            }
            return notes;
        } catch (Exception err) {
            Utils.log(err.toString());
        }
        return new ArrayList<>();
    }

//region ============== Getters ===================================================================

    @Override
    public int getAirportId()
    {
        return airportId;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getText()
    {
        return text;
    }

    @Override
    public int getId()
    {
        return id;
    }

//endregion
}
