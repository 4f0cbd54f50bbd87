/*
 * Stores two kinds of counters in one SQLite database: basic rows addressed by their id, and
 * advanced rows addressed by a Foreign_Key column that this class keeps as a run of positions
 * starting at 0. Each method that touches the database opens it through getWritableDatabase or
 * getReadableDatabase and closes it before returning, so no connection stays open between calls.
 * Advanced rows keep their two lists in single TEXT columns: the lists are joined with SEPERATOR
 * by convertArrayToString when saved and split by convertStringToArray when loaded.
 * deleteAdvancedRow renumbers the remaining keys so they stay contiguous.
 */
package com.fenrira.onecounter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    //  TABLE CONSTANTS
    private static final String TABLE_BASIC = "Basic_table";
    private static final String TABLE_ADVANCED = "Advanced_table";

    //  COMMON ROW CONstANTS
    private static final String KEY_ID = "id";
    /**
     * Basic and advanced constants with the same string name the same column in their own table,
     * so Name, Theme, Total and Left are spelled identically in both tables.
     */
    private static final String COL_BASIC_NAME = "Name";
    private static final String COL_BASIC_THEME = "Theme";
    private static final String COL_ADVANCED_THEME = "Theme";
    private static final String COL_BASIC_LEFT = "Left";
    private static final String COL_ADVANCED_LEFT = "Left";
    private static final String COL_ADVANCED_NAME = "Name";
    private static final String COL_ADVANCED_UNITS = "Units";
    private static final String COL_ADVANCED_TOTAL = "Total";
    private static final String COL_BASIC_TOTAL = "Total";

    /**
     * The icon column is the only shared field whose name differs between the tables: Icon_ID for
     * basic rows and Icon for advanced rows.
     */
    private static final String COL_BASIC_ICON = "Icon_ID";
    private static final String COL_ADVANCED_ICON = "Icon";
    private static final String COL_ADVANCED_FOREIGN_KEY = "Foreign_Key";

    private static final String DATABASE_NAME = "counterDatabase";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have an
     * older database.
     */
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_LOG = "DATABASE_LOG";

    private static final String COL_ADVANCED_END_TIME = "End_Time";
    private static final String COL_ADVANCED_INTERVAL_TYPE = "Interval_Type";
    private static final String COL_ADVANCED_INTERVAL_LENGTH = "Interval_Length";
    private static final String COL_ADVANCED_AFFIX = "Affix";
    private static final String COL_ADVANCED_START_TIME = "Start_Time";
    private static final String COL_ADVANCED_TIME_DATA = "Time_Data";
    private static final String COL_ADVANCED_TOTAL_DATA = "Total_Data";
    /**
     * Joins list entries inside one TEXT column. An entry that itself contains this sequence would
     * come back as two entries after splitting.
     */
    private final String SEPERATOR = "__,__";

    /**
     * In the basic table, Total and Left are INTEGER columns, and id is the rowid alias that
     * insert returns.
     */
    private static final String CREATE_BASIC_TABLE = "CREATE TABLE " + TABLE_BASIC + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + COL_BASIC_NAME + " TEXT,"
            + COL_BASIC_ICON + " INTEGER," + COL_BASIC_THEME + " TEXT,"
            + COL_BASIC_TOTAL + " INTEGER,"
            + COL_BASIC_LEFT + " INTEGER"
            + ");";

    /**
     * Unlike the basic table, this table stores Total and Left as TEXT. Foreign_Key, not id, is
     * the column every advanced lookup, update and delete uses.
     */
    private static final String CREATE_ADVANCED_TABLE = "CREATE TABLE " + TABLE_ADVANCED + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + COL_ADVANCED_NAME + " TEXT,"
            + COL_ADVANCED_THEME + " TEXT," + COL_ADVANCED_ICON + " INTEGER,"
            + COL_ADVANCED_FOREIGN_KEY + " INTEGER,"
            + COL_ADVANCED_UNITS + " TEXT,"
            + COL_ADVANCED_INTERVAL_TYPE + " TEXT,"
            + COL_ADVANCED_INTERVAL_LENGTH + " INTEGER,"
            + COL_ADVANCED_START_TIME + " TEXT,"
            + COL_ADVANCED_AFFIX + " TEXT,"
            + COL_ADVANCED_TIME_DATA + " TEXT,"
            + COL_ADVANCED_TOTAL_DATA + " TEXT,"
            + COL_ADVANCED_TOTAL + " TEXT,"
            + COL_ADVANCED_END_TIME + " TEXT,"
            + COL_ADVANCED_LEFT + " TEXT"
            + ");";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_BASIC_TABLE);
        db.execSQL(CREATE_ADVANCED_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the advanced table is touched on upgrade, so basic rows survive. Going from 3 to 4
        // only creates the table. Every other path drops and recreates it, which loses all
        // advanced rows, and the last two branches do the same thing.
        if (oldVersion == 3 && newVersion == 4) {
            db.execSQL(CREATE_ADVANCED_TABLE);
        } else if (oldVersion == 4 && newVersion == 5) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADVANCED);
            db.execSQL(CREATE_ADVANCED_TABLE);
        } else {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADVANCED);
            db.execSQL(CREATE_ADVANCED_TABLE);
        }
    }

    public long insertBasicItem(BasicItem basicItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_BASIC_NAME, basicItem.getName());
        values.put(COL_BASIC_ICON, basicItem.getIcon_id());
        values.put(COL_BASIC_THEME, basicItem.getColor());
        values.put(COL_BASIC_TOTAL, basicItem.getTotal());
        values.put(COL_BASIC_LEFT, basicItem.getLeft());

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        long basic_id = db.insert(TABLE_BASIC, null, values);
        db.close();

        return basic_id;
    }

    public BasicItem getBasicItem(long basicItemId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is a long, so it can be concatenated into the SQL without quoting.
        String selectQuery = "SELECT * FROM " + TABLE_BASIC + " WHERE id = " + basicItemId;
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null)
            c.moveToFirst();

        BasicItem returnThis = null;

        // When no row has this id, the count is 0 and the method returns null, so callers must
        // handle null.
        if (c.getCount() > 0) {
            returnThis = new BasicItem(c.getString(c.getColumnIndex(COL_BASIC_NAME)));
            returnThis.setColor(c.getString(c.getColumnIndex(COL_BASIC_THEME)));
            returnThis.setIcon_id(c.getInt(c.getColumnIndex(COL_BASIC_ICON)));
            returnThis.setTotal(c.getInt(c.getColumnIndex(COL_BASIC_TOTAL)));
            returnThis.setLeft(c.getInt(c.getColumnIndex(COL_BASIC_LEFT)));
        }

        c.close();
        db.close();
        return returnThis;
    }

    public AdvancedItem getAdvancedItem(int f_key) {
        SQLiteDatabase db = this.getReadableDatabase();

        // When several rows share this foreign key, only the first row the cursor returns is read.
        String selectQuery = "SELECT * FROM " + TABLE_ADVANCED + " WHERE " + COL_ADVANCED_FOREIGN_KEY + "=" + f_key;
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null)
            c.moveToFirst();

        AdvancedItem returnThis = null;

        if (c.getCount() > 0) {
            returnThis = new AdvancedItem(c.getString(c.getColumnIndex(COL_ADVANCED_NAME)), f_key);
            returnThis.setTheme(c.getString(c.getColumnIndex(COL_ADVANCED_THEME)));
            returnThis.setIcon(c.getInt(c.getColumnIndex(COL_ADVANCED_ICON)));
            returnThis.setUnits(c.getString(c.getColumnIndex(COL_ADVANCED_UNITS)));
            // Unlike getColumnIndex, which returns -1 for an unknown column, getColumnIndexOrThrow
            // throws IllegalArgumentException.
            returnThis.setInterval_type(c.getString(c.getColumnIndexOrThrow(COL_ADVANCED_INTERVAL_TYPE)));
            returnThis.setInterval_length(c.getInt(c.getColumnIndex(COL_ADVANCED_INTERVAL_LENGTH)));
            returnThis.setStart_time(c.getString(c.getColumnIndex(COL_ADVANCED_START_TIME)));
            returnThis.setAffix(c.getString(c.getColumnIndex(COL_ADVANCED_AFFIX)));
            // Both data columns must be non-null here, because convertStringToArray calls split on
            // the string. An empty stored string comes back as an array with one empty entry.
            returnThis.initialSetTotalData(convertStringToArray(c.getString(c.getColumnIndex(COL_ADVANCED_TOTAL_DATA))));
            returnThis.initialSetTimeData(convertStringToArray(c.getString(c.getColumnIndex(COL_ADVANCED_TIME_DATA))));
            returnThis.setTotal(c.getString(c.getColumnIndex(COL_ADVANCED_TOTAL)));
            returnThis.setLeft(c.getString(c.getColumnIndex(COL_ADVANCED_LEFT)));
            returnThis.setEnd_time(c.getString(c.getColumnIndex(COL_ADVANCED_END_TIME)));
            returnThis.setForeign_key(c.getInt(c.getColumnIndex(COL_ADVANCED_FOREIGN_KEY)));
        }

        c.close();
        db.close();
        return returnThis;
    }

    public void saveBasicRow(BasicItem item, long pos) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_BASIC_NAME, item.getName());
        values.put(COL_BASIC_ICON, item.getIcon_id());
        values.put(COL_BASIC_THEME, item.getColor());
        values.put(COL_BASIC_TOTAL, item.getTotal());
        values.put(COL_BASIC_LEFT, item.getLeft());

        // The update matches on id, so if no row has that id nothing changes and nothing signals
        // it.
        db.update(TABLE_BASIC, values, "id=" + pos, null);
        db.close();
    }

    public void saveAdvancedRow(AdvancedItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_ADVANCED_NAME, item.getName());
        values.put(COL_ADVANCED_THEME, item.getTheme());
        values.put(COL_ADVANCED_ICON, item.getIcon());
        values.put(COL_ADVANCED_FOREIGN_KEY, item.getForeign_key());
        values.put(COL_ADVANCED_UNITS, item.getUnits());
        values.put(COL_ADVANCED_INTERVAL_TYPE, item.getInterval_type());
        values.put(COL_ADVANCED_INTERVAL_LENGTH, item.getInterval_length());
        values.put(COL_ADVANCED_START_TIME, item.getStart_time());
        values.put(COL_ADVANCED_AFFIX, item.getAffix());
        values.put(COL_ADVANCED_END_TIME, item.getEnd_time());

        // The arrays are sized to the lists, so toArray fills them instead of allocating new ones.
        String[] total_data = new String[item.getTotal_data().size()];
        String[] time_data = new String[item.getTime_data().size()];

        values.put(COL_ADVANCED_TOTAL_DATA, convertArrayToString(item.getTotal_data().toArray(total_data)));
        values.put(COL_ADVANCED_TIME_DATA, convertArrayToString(item.getTime_data().toArray(time_data)));

        values.put(COL_ADVANCED_TOTAL, item.getTotal());
        values.put(COL_ADVANCED_LEFT, item.getLeft());

        // Every row with this foreign key is overwritten. If the item's key changed since it was
        // loaded, a different row is updated.
        db.update(TABLE_ADVANCED, values, COL_ADVANCED_FOREIGN_KEY + "=" + item.getForeign_key(), null);
        db.close();

    }

    public void deleteAllBasicRows() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BASIC, null, null);
        db.close();
    }

    public long getBasicTableCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        long cnt = DatabaseUtils.queryNumEntries(db, TABLE_BASIC);

        db.close();
        return cnt;
    }

    public boolean deleteBasicTableRow(long position) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The result is true only if at least one row with that id was deleted.
        boolean result = 0 < db.delete(TABLE_BASIC, "id=" + position, null);
        db.close();
        return result;
    }

    public int getAdvancedTableCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        int cnt = (int) DatabaseUtils.queryNumEntries(db, TABLE_ADVANCED);
        db.close();
        return cnt;
    }

    public long insertAdvancedItem(AdvancedItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_ADVANCED_NAME, item.getName());
        values.put(COL_ADVANCED_THEME, item.getTheme());
        values.put(COL_ADVANCED_ICON, item.getIcon());
        values.put(COL_ADVANCED_FOREIGN_KEY, item.getForeign_key());
        values.put(COL_ADVANCED_UNITS, item.getUnits());
        values.put(COL_ADVANCED_INTERVAL_TYPE, item.getInterval_type());
        values.put(COL_ADVANCED_INTERVAL_LENGTH, item.getInterval_length());
        values.put(COL_ADVANCED_START_TIME, item.getStart_time());
        values.put(COL_ADVANCED_AFFIX, item.getAffix());
        values.put(COL_ADVANCED_END_TIME, item.getEnd_time());

        String[] total_data = new String[item.getTotal_data().size()];
        String[] time_data = new String[item.getTime_data().size()];

        values.put(COL_ADVANCED_TOTAL_DATA, convertArrayToString(item.getTotal_data().toArray(total_data)));
        values.put(COL_ADVANCED_TIME_DATA, convertArrayToString(item.getTime_data().toArray(time_data)));

        values.put(COL_ADVANCED_TOTAL, item.getTotal());
        values.put(COL_ADVANCED_LEFT, item.getLeft());

        // The insert does not check whether another row already uses the same foreign key.
        long pos = db.insert(TABLE_ADVANCED, null, values);
        db.close();

        return pos;
    }

    public void deleteAllAdvancedRows() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ADVANCED, null, null);
        db.close();
    }

    // Removes the row at the given foreign key and shifts the following keys down by one
    public void deleteAdvancedRow(int pos) {
        // The count is taken before the writable handle is opened, because getAdvancedTableCount
        // closes the database itself. The loop bound assumes the keys run from 0 to length-1 with
        // no gaps.
        int length = getAdvancedTableCount();

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues dummy_values = new ContentValues();
        dummy_values.put(COL_ADVANCED_FOREIGN_KEY, -1);
        // The target row is parked at key -1 so that, after renumbering, one delete on -1 removes
        // it. For example, with keys 0 to 3 and pos 1: row 1 becomes -1, row 2 becomes 1, row 3
        // becomes 2, then the -1 row is deleted.
        db.update(TABLE_ADVANCED, dummy_values, COL_ADVANCED_FOREIGN_KEY + "=" + (pos), null);

        for (int i = pos + 1; i < length; i++) {
            ContentValues values = new ContentValues();
            values.put(COL_ADVANCED_FOREIGN_KEY, i - 1);
            db.update(TABLE_ADVANCED, values, COL_ADVANCED_FOREIGN_KEY + "=" + i, null);
        }
        // Any row that already had key -1 is removed here as well.
        db.delete(TABLE_ADVANCED, COL_ADVANCED_FOREIGN_KEY + "=-1", null);
        db.close();
    }


    /**
     * Joins the entries with SEPERATOR between them but not after the last. For example, {"a","b"}
     * gives "a__,__b", and an empty array gives "". String concatenation turns a null entry into
     * the text "null".
     */
    public String convertArrayToString(String[] array) {
        String str = "";
        int l = array.length;
        for (int i = 0; i < l; i++) {
            str += array[i];
            if (i < l - 1)
                str += SEPERATOR;
        }
        return str;
    }

    /**
     * split reads SEPERATOR as a regular expression, which matches it literally because it has no
     * special characters. Trailing empty entries are dropped, so {"a",""} is saved as "a__,__" and
     * read back as {"a"}.
     */
    public String[] convertStringToArray(String str) {
        return str.split(SEPERATOR);
    }

}
