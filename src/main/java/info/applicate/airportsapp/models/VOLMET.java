/*
 * Holds one VOLMET entry, with id, name, frequency text and an IsHF flag, loaded from a database
 * row and passed between components as a Parcel.
 */
package info.applicate.airportsapp.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class VOLMET implements Parcelable
{
    public int    id;
    public String name;
    public String frequency;
    /**
     * Keeps the raw int from the IsHF column; the class never converts it to a boolean.
     */
    public int    isHF;

    public VOLMET()
    {

    }

    public VOLMET(Cursor cursor)
    {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        name = cursor.getString(cursor.getColumnIndex("Name"));
        frequency = cursor.getString(cursor.getColumnIndex("Frequency"));
        isHF = cursor.getInt(cursor.getColumnIndex("IsHF"));
    }

    /**
     * Reads fields in the order writeToParcel writes them, so both must change together.
     */
    public VOLMET(Parcel parcel)
    {
        id = parcel.readInt();
        name = parcel.readString();
        frequency = parcel.readString();
        isHF = parcel.readInt();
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
        parcel.writeString(name);
        parcel.writeString(frequency);
        parcel.writeInt(isHF);
    }

    public static final Creator<VOLMET> CREATOR = new Creator<VOLMET>() {
        @Override
        public VOLMET createFromParcel(Parcel parcel)
        {
            return new VOLMET(parcel);
        }

        @Override
        public VOLMET[] newArray(int size)
        {
            return new VOLMET[size];
        }
    };
}
