/*
 * Describes a runway with width, length, a surface code and two ends, read from a database row or
 * a Parcel. Each end has its own identifier, coordinates and approach flags. An end's available
 * instrument approaches are packed as bits in a long, where -1 means the column was null.
 * hasApproachOfType tests a type against a mask, and approachesForApproachFlags expands a mask
 * into the list of types it contains, in approachTypes order. The remaining methods turn approach
 * types and surface codes into display names, descriptions, short codes and color resources.
 */
package info.applicate.airportsapp.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import info.applicate.airportsapp.R;

import java.util.ArrayList;

public class Runway implements Parcelable
{
    /**
     * Row key from the _id column.
     */
    public int            _id;
    public String         identifier1;
    public String         identifier2;
    public int            width;
    /**
     * Runway length, read from the Length column.
     */
    public int            lenght;
    /**
     * Code compared with the RunwaySurfaceType constants; any other value gets the default label
     * and color.
     */
    public int            surfaceType;
    public double         latitude1;
    public double         latitude2;
    public double         longitude1;
    public double         longitude2;
    /**
     * Bit mask of approaches for end 1, or RunwayApproachTypeNotAvailable when the Approaches1
     * column is null; approachFlags2 does the same for end 2.
     */
    public long           approachFlags1;
    public long           approachFlags2;

    /**
     * -1 has every bit set, so code must check for it before any mask test, or every approach
     * would read as present.
     */
    public final long RunwayApproachTypeNotAvailable = -1;
    public static final long RunwayApproachTypeLOC_BC       = 0x0000000000000001;
    public static final long RunwayApproachTypeLDA          = 0x0000000000000002;
    public static final long RunwayApproachTypeNDB          = 0x0000000000000004;
    public static final long RunwayApproachTypeVOR          = 0x0000000000000008;
    public static final long RunwayApproachTypeRNAV         = 0x0000000000000010;
    public static final long RunwayApproachTypeLOC          = 0x0000000000000020;
    public static final long RunwayApproachTypeILSCatI      = 0x0000000020000000;
    public static final long RunwayApproachTypeILSCatII     = 0x0000000040000000;
    public static final long RunwayApproachTypeILSCatIII    = 0x0000000080000000;

    /**
     * Declared as constant expressions, which the switch statements need for their case labels.
     */
    private final int RunwaySurfaceTypeAsphalt  = 1;
    private final int RunwaySurfaceTypeConcrete = 2;
    private final int RunwaySurfaceTypeGrass    = 3;
    private final int RunwaySurfaceTypeDirt     = 4;
    private final int RunwaySurfaceTypeGravel   = 5;
    private final int RunwaySurfaceTypeMetal    = 6;
    private final int RunwaySurfaceTypeWater    = 7;
    private final int RunwaySurfaceTypeSnow     = 8;

    /**
     * Must equal the length of approachTypes, since the loops index that array up to this count.
     */
    private int      approachTypeCount = 9;
    /**
     * This order sets the order of every returned approach list, from ILS Cat III down to LOC BC.
     */
    long[] approachTypes     = new long[] {
        RunwayApproachTypeILSCatIII
        ,RunwayApproachTypeILSCatII
        ,RunwayApproachTypeILSCatI
        ,RunwayApproachTypeLOC
        ,RunwayApproachTypeRNAV
        ,RunwayApproachTypeVOR
        ,RunwayApproachTypeNDB
        ,RunwayApproachTypeLDA
        ,RunwayApproachTypeLOC_BC
    };

    public Runway(Cursor cursor)
    {
        _id = cursor.getInt(cursor.getColumnIndex("_id"));
        identifier1 = cursor.getString(cursor.getColumnIndex("Identifier1"));
        identifier2 = cursor.getString(cursor.getColumnIndex("Identifier2"));
        width = cursor.getInt(cursor.getColumnIndex("Width"));
        lenght = cursor.getInt(cursor.getColumnIndex("Length"));
        surfaceType = cursor.getInt(cursor.getColumnIndex("SurfaceType"));
        latitude1 = cursor.getDouble(cursor.getColumnIndex("Latitude1"));
        latitude2 = cursor.getDouble(cursor.getColumnIndex("Latitude2"));
        longitude1 = cursor.getDouble(cursor.getColumnIndex("Longitude1"));
        longitude2 = cursor.getDouble(cursor.getColumnIndex("Longitude2"));

        // A null column becomes the sentinel, so "no data" stays distinct from a mask of 0, which
        // means data showing no approaches.
        if (cursor.isNull(cursor.getColumnIndex("Approaches1"))) {
            approachFlags1 = RunwayApproachTypeNotAvailable;
        } else {
            approachFlags1 = cursor.getLong(cursor.getColumnIndex("Approaches1"));
        }

        if (cursor.isNull(cursor.getColumnIndex("Approaches2"))) {
            approachFlags2 = RunwayApproachTypeNotAvailable;
        } else {
            approachFlags2 = cursor.getLong(cursor.getColumnIndex("Approaches2"));
        }
    }

    public boolean hasApproachOfType1(long type)
    {
        return hasApproachOfType(type, approachFlags1);
    }

    public boolean hasApproachOfType2(long type)
    {
        return hasApproachOfType(type, approachFlags2);
    }

    /**
     * Any shared bit counts: with flags 0x28 (LOC and VOR), VOR 0x08 gives 0x08 and true, while
     * NDB 0x04 gives 0 and false.
     */
    public boolean hasApproachOfType(long type, long flags)
    {
        boolean returnValue = false;

        // The sentinel check must come before the mask test because -1 shares bits with every
        // type.
        if (flags == RunwayApproachTypeNotAvailable) {
            return returnValue;
        }

        if ((flags & type) != 0) {
            returnValue = true;
        }
        return returnValue;
    }

    public Runway()
    {

    }

    /**
     * Reads fields in the order writeToParcel writes them; changing one requires changing the
     * other.
     */
    public Runway(Parcel parcel)
    {
        _id = parcel.readInt();
        identifier1 = parcel.readString();
        identifier2 = parcel.readString();
        width = parcel.readInt();
        lenght = parcel.readInt();
        surfaceType = parcel.readInt();
        latitude1 = parcel.readDouble();
        latitude2 = parcel.readDouble();
        longitude1 = parcel.readDouble();
        longitude2 = parcel.readDouble();
        approachFlags1 = parcel.readLong();
        approachFlags2 = parcel.readLong();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(_id);
        parcel.writeString(identifier1);
        parcel.writeString(identifier2);
        parcel.writeInt(width);
        parcel.writeInt(lenght);
        parcel.writeInt(surfaceType);
        parcel.writeDouble(latitude1);
        parcel.writeDouble(latitude2);
        parcel.writeDouble(longitude1);
        parcel.writeDouble(longitude2);
        parcel.writeLong(approachFlags1);
        parcel.writeLong(approachFlags2);
    }

    public static final Parcelable.Creator<Runway> CREATOR = new Parcelable.Creator<Runway>() {
        @Override
        public Runway createFromParcel(Parcel parcel)
        {
            return new Runway(parcel);
        }

        @Override
        public Runway[] newArray(int size)
        {
            return new Runway[size];
        }
    };

    /**
     * Compares type exactly, so only single constants get names; a combined mask such as 0x28, or
     * any unknown value, returns "AirportsError".
     */
    public String getNameForApproachType(long type)
    {
        String name = "AirportsError";
        if (type == RunwayApproachTypeILSCatI) {
            name = "ILS Cat I";
        } else if (type == RunwayApproachTypeILSCatII) {
            name = "ILS Cat II";
        } else if (type == RunwayApproachTypeILSCatIII) {
            name = "ILS Cat III";
        } else if (type == RunwayApproachTypeLDA) {
            name = "LDA";
        } else if (type == RunwayApproachTypeLOC) {
            name = "LOC";

        } else if (type == RunwayApproachTypeLOC_BC) {
            name = "LOC BC";

        } else if (type == RunwayApproachTypeNDB) {
            name = "NDB";
        } else if (type == RunwayApproachTypeNotAvailable) {
            name = "Not Available";
        } else if (type == RunwayApproachTypeRNAV) {
            name = "RNAV";
        } else if (type == RunwayApproachTypeVOR) {
            name = "VOR";
        }
        return name;
    }

    /**
     * Uses the same exact matching as getNameForApproachType but returns the long form.
     */
    public String getDescriptionForApproachType(long type)
    {
        String name = "AirportsError";
        if (type == RunwayApproachTypeILSCatI) {
            name = "Instrument Landing System, Category I";
        } else if (type == RunwayApproachTypeILSCatII) {
            name = "Instrument Landing System, Category II";
        } else if (type == RunwayApproachTypeILSCatIII) {
            name = "Instrument Landing System, Category III";
        } else if (type == RunwayApproachTypeLDA) {
            name = "Localizer Type Directional Aid";
        } else if (type == RunwayApproachTypeLOC) {
            name = "Localizer";

        } else if (type == RunwayApproachTypeLOC_BC) {
            name = "Localizer Back Course";

        } else if (type == RunwayApproachTypeNDB) {
            name = "Non-Directional Beacon";
        } else if (type == RunwayApproachTypeNotAvailable) {
            name = "Approach Data Not Available";
        } else if (type == RunwayApproachTypeRNAV) {
            name = "Area Navigation";
        } else if (type == RunwayApproachTypeVOR) {
            name = "VHF Omnidirectional Range";
        }
        return name;
    }

    /**
     * Position 0 selects end 1 and position 1 selects end 2; any other position gives an empty
     * string.
     */
    public String getIdentifier(int position)
    {
        switch (position) {
            case 0:
                return identifier1;

            case 1:
                return identifier2;
        }
        return "";
    }

    /**
     * Returns "09/27" when both ends are non-empty; otherwise it returns identifier1 if that is
     * non-empty, else identifier2 even when that is null or empty.
     */
    public String getIdentifier()
    {
        if (identifier1 != null && identifier1.length() > 0 && identifier2 != null && identifier2.length() > 0) {
            return String.format("%s/%s", identifier1, identifier2);
        }

        if (identifier1 != null && identifier1.length() > 0) {
            return identifier1;
        }
        return identifier2;
    }

    public int getRunwayColorForSurfaceType()
    {
        // Returns a color resource id rather than a color value; unknown surface codes give
        // R.color.black.
        int color = R.color.black;
        switch (surfaceType) {
            case RunwaySurfaceTypeAsphalt:
                color = R.color.RunwaySurfaceTypeAsphalt;
                break;

            case RunwaySurfaceTypeConcrete:
                color = R.color.RunwaySurfaceTypeConcrete;
                break;

            case RunwaySurfaceTypeGrass:
                color = R.color.RunwaySurfaceTypeGrass;
                break;

            case RunwaySurfaceTypeDirt:
                color = R.color.RunwaySurfaceTypeDirt;
                break;

            case RunwaySurfaceTypeGravel:
                color = R.color.RunwaySurfaceTypeGravel;
                break;

            case RunwaySurfaceTypeMetal:
                color = R.color.RunwaySurfaceTypeMetal;
                break;

            case RunwaySurfaceTypeWater:
                color = R.color.RunwaySurfaceTypeWater;
                break;

            case RunwaySurfaceTypeSnow:
                color = R.color.RunwaySurfaceTypeSnow;
                break;
        }
        return color;
    }

    public String getTextForSurfaceType()
    {
        // Four-letter surface abbreviation; unknown codes give "????".
        String text = "????";
        switch (surfaceType) {
            case RunwaySurfaceTypeAsphalt:
                text = "ASPH";
                break;

            case RunwaySurfaceTypeConcrete:
                text = "CONC";
                break;

            case RunwaySurfaceTypeGrass:
                text = "GRSS";
                break;

            case RunwaySurfaceTypeDirt:
                text = "SOIL";
                break;

            case RunwaySurfaceTypeGravel:
                text = "GRVL";
                break;

            case RunwaySurfaceTypeMetal:
                text = "METL";
                break;

            case RunwaySurfaceTypeWater:
                text = "WATR";
                break;

            case RunwaySurfaceTypeSnow:
                text = "SNOW";
                break;
        }
        return text;
    }

    /**
     * Builds a new list each call holding the nine types in approachTypes order, regardless of
     * this runway's flags.
     */
    public ArrayList<Long> getAllApproachTypes()
    {
        ArrayList<Long> arrayList = new ArrayList<>(approachTypeCount);
        for (int i = 0; i < approachTypeCount; i++) {
            arrayList.add(approachTypes[i]);
        }

        return arrayList;
    }

    public ArrayList<Long> getApproaches1()
    {
        return approachesForApproachFlags(approachFlags1);
    }

    public ArrayList<Long> getApproaches2()
    {
        return approachesForApproachFlags(approachFlags2);
    }

    /**
     * Position 0 selects end 1; every other value selects end 2.
     */
    public ArrayList<Long> getApproaches(int position)
    {
        if (position == 0) {
            return approachesForApproachFlags(approachFlags1);
        }
        return approachesForApproachFlags(approachFlags2);
    }

    public ArrayList<Long> approachesForApproachFlags(long flag)
    {
        // The sentinel yields an empty list, the same result as a mask of 0.
        if (flag == RunwayApproachTypeNotAvailable) {
            return new ArrayList<>();
        }

        ArrayList<Long> arrayList = new ArrayList<>(approachTypeCount);
        // Example: flags 0x28 yield [LOC, VOR], ordered by approachTypes rather than by bit value.
        for (int i = 0; i < approachTypeCount; i++) {
            long currentType = approachTypes[i];
            if (hasApproachOfType(currentType, flag)) {
                arrayList.add(currentType);
            }
        }
        return arrayList;
    }
}
