/*
 * Represents an airport document file recorded in the database, either from a document pack or
 * added alone, as docType tells. It is read from a cursor row and written back through
 * getContentValues. Through AirportDocument it exposes its file name as both title and text.
 */
package info.applicate.airportsapp.models;

import android.content.ContentValues;
import android.database.Cursor;

import info.applicate.airportsapp.interfaces.AirportDocument;

public class Document implements AirportDocument {
    /**
     * Values stored in docType.
     */
    public static final int DOC_FROM_PACK = 1;
    public static final int DOC_STAND_ALONE = 0;
    public int id;
    public int airportId = 0;
    public String fileName;
    public String filePath;
    public int docType = 0;     //   Describes whether this document is part of a docPack or a stand alone document added from local file system.

    /**
     * Leaves id at 0; only the cursor constructor sets it, from the _id column.
     */
    public Document(int airportId, String filePath, String fileName, int docType) {
        this.airportId          = airportId;
        this.filePath           = filePath;
        this.fileName           = fileName;
        this.docType            = docType;
    }

    public Document(Cursor cursor) {
        id              = cursor.getInt(cursor.getColumnIndex("_id"));
        airportId       = cursor.getInt(cursor.getColumnIndex("AirportId"));
        docType         = cursor.getInt(cursor.getColumnIndex("docType"));
        filePath        = cursor.getString(cursor.getColumnIndex("filePath"));
        fileName        = cursor.getString(cursor.getColumnIndex("fileName"));
    }

    /**
     * Puts every field except id, which the cursor constructor reads back from _id.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("AirportId", airportId);
        contentValues.put("docType",   docType);
        contentValues.put("fileName",  fileName);
        contentValues.put("filePath",  filePath);
        return contentValues;
    }

    @Override
    public int getAirportId() {
        return airportId;
    }

    @Override
    public String getTitle() {
        return fileName;
    }

    @Override
    public String getText() {
        return fileName;
    }

    @Override
    public int getId() {
        return id;
    }
}
