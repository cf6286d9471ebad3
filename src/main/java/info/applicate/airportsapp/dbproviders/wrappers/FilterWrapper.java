/*
 * Presents a cursor as if only the rows whose integer value in one column appears in a list of
 * shown strings existed. The constructor and reFilter build an index table, positions, that maps
 * each visible position to a row of the wrapped cursor. Every move method goes through
 * moveToPosition, which translates through that table, while getCount and getPosition report the
 * visible count and index. With filtering off, the table is the identity.
 */
package info.applicate.airportsapp.dbproviders.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;

public class FilterWrapper extends CursorWrapper
{
    private Cursor cursor;
    private boolean filterEnabled;
    /**
     * Compared as strings, so a column value of 42 matches the entry "42". Replacing the list with
     * setShownItems changes positions only on the next reFilter.
     */
    private ArrayList<String> shownItems;
    private int filterColumn;

    /**
     * Visible index, -1 before the first row; it changes only when a move succeeds.
     */
    private int filteredPosition = -1;
    /**
     * positions[i] is the wrapped-cursor row of visible row i; only the first filteredCount
     * entries are meaningful.
     */
    private int[] positions;
    private int filteredCount = 0;

    public FilterWrapper(Cursor cursor, boolean applyFilter, int filterColumnIndex, ArrayList<String> shownItems)
    {
        super(cursor);
        this.cursor = cursor;
        this.filterEnabled = applyFilter;
        this.filterColumn = filterColumnIndex;
        this.shownItems = shownItems;

        rebuildPositions();
    }

    public boolean isShown(int callsign)
    {
        return shownItems.contains(String.valueOf(callsign));
    }

    public void reFilter(boolean enableFilter)
    {
        filterEnabled = enableFilter;
        rebuildPositions();
    }

    public ArrayList<String> getShownItems()
    {
        return shownItems;
    }

    public void setShownItems(ArrayList<String> callsigns)
    {
        shownItems = callsigns;
    }

    /**
     * Uses super.moveToPosition so the scan walks raw rows instead of the overridden, table-based
     * one. Example: column values 5, 7, 5 with shown list ["5"] give positions {0, 2, unused} and
     * filteredCount 2.
     */
    private void rebuildPositions()
    {
        if (filterEnabled)
        {
            filteredCount = super.getCount();
            positions = new int[filteredCount];
            filteredPosition = 0;

            for (int i = 0; i < filteredCount; i++)
            {
                super.moveToPosition(i);
                if (isShown(getInt(filterColumn)))
                {
                    positions[filteredPosition++] = i;
                }
            }

            filteredCount = filteredPosition;
            filteredPosition = -1;
            // Leaves the underlying cursor before its first row, as a fresh cursor is, so the
            // first moveToNext lands on the first shown row.
            super.moveToPosition(-1);
        }
        else
        {
            filteredCount = super.getCount();
            positions = new int[filteredCount];
            for (int i = 0; i < filteredCount; i++)
            {
                positions[i] = i;
            }
        }
    }

    @Override public boolean move(int offset)
    {
        return moveToPosition(filteredPosition + offset);
    }

    @Override public boolean moveToNext()
    {
        return moveToPosition(filteredPosition + 1);
    }

    @Override public boolean moveToPrevious()
    {
        return moveToPosition(filteredPosition - 1);
    }

    @Override public boolean moveToFirst()
    {
        return moveToPosition(0);
    }

    @Override public boolean moveToLast()
    {
        return moveToPosition(filteredCount - 1);
    }

    /**
     * Out-of-range positions return false without moving, so the current row stays;
     * moveToPosition(-1) therefore also returns false.
     */
    @Override public boolean moveToPosition(int position)
    {
        if (position >= filteredCount || position < 0)
        {
            return false;
        }

        boolean moved = super.moveToPosition(positions[position]);
        if (moved)
        {
            filteredPosition = position;
        }
        return moved;
    }

    @Override public int getCount()
    {
        return filteredCount;
    }

    @Override public int getPosition()
    {
        return filteredPosition;
    }

    /**
     * Exceptions from closing the wrapped cursor are ignored so super.close still runs.
     */
    @Override
    public void close() {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignore) {
            }
        }
        super.close();
    }
}
