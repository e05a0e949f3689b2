/*
 * Keeps the app's local data in five SQLite tables: user profiles, a mental survey table and a
 * physical test table whose ids SQLite assigns, and two graph tables whose ids come from the
 * caller. The Android framework calls onCreate the first time the database file is opened and
 * calls onUpgrade when DATABASE_VERSION rises. The upgrade drops every table before rebuilding, so
 * stored rows do not survive it. Each data method opens the database, runs one insert, update,
 * delete or query, and closes it again, so calls share no open connection or cursor.
 */
package com.example.fpisti35.msmas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/**
 * Table names below are pasted into every SQL string, so the schema, the drop statements in
 * onUpgrade and the queries must change together.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
    // User table name
    private static final String TABLE_USER = "user";

    // Mental table name
    private static final String TABLE_MENTAL = "mentalSurvey";

    //Mental graph table name
    private static final String TABLE_MENTALGRAPH = "mentalGraph";

    // Physical table name
    private static final String TABLE_PHYSICAL = "physicalTest";

    //Physical graph table name
    private static final String TABLE_PHYSICALGRAPH = "physicalGraph";

    // User table columns names
    private static final String USERS_ID = "id";
    /**
     * onCreate puts fname at column index 1, right after id at 0, and getUserDetails reads columns
     * by position, so the order of the user columns in CREATE must not change without updating
     * those indexes.
     */
    private static final String USERS_FIRSTNAME = "fname";
    private static final String USERS_INITIALS = "initials";
    /**
     * The schema declares email UNIQUE, so SQLite rejects a second addUser with an email already
     * stored; SQLiteDatabase.insert then returns -1 and the row is not added.
     */
    private static final String USERS_EMAIL = "email";
    private static final String USERS_USERNAME = "uname";
    /**
     * editUser matches rows on uid, but the schema does not make uid unique, so one update changes
     * every row holding that uid.
     */
    private static final String USERS_UID = "uid";
    /**
     * Gender, year, month, weekly, hours and level are stored as INTEGER, but getUserDetails hands
     * them back as text.
     */
    private static final String USERS_GENDER = "gender";
    private static final String USERS_YEAR = "year";
    private static final String USERS_MONTH = "month";
    private static final String USERS_WEEKLY = "weekly";
    private static final String USERS_HOURS= "hours";
    private static final String USERS_SPORT = "sport";
    private static final String USERS_LEVEL = "level";
    private static final String USERS_CREATED_AT = "created_at";


    //Mental table columns names
    private static final String MENTAL_ID = "id";
    /**
     * The MENTAL_ names serve both mentalSurvey and mentalGraph, so renaming one changes both
     * schemas at once.
     */
    private static final String MENTAL_UID = "uid";
    private static final String MENTAL_GOALSETTINGS = "goalSetting";
    private static final String MENTAL_AUTOMATICITY = "automaticity";
    private static final String MENTAL_EMOTIONAL = "emotionalControl";
    private static final String MENTAL_IMAGERY = "imagery";
    private static final String MENTAL_ACTIVATION ="activation";
    private static final String MENTAL_SELFTALK = "selfTalk";
    private static final String MENTAL_RELAXATION = "relaxation";
    private static final String MENTAL_ATTENTIONAL = "attentionalControl";
    private static final String MENTAL_DATE = "date";
    private static final String MENTAL_TIME = "time";

    //Physical table columns names
    private static final String PHYSICAL_ID = "id";
    /**
     * The PHYSICAL_ names serve both physicalTest and physicalGraph, so renaming one changes both
     * schemas at once.
     */
    private static final String PHYSICAL_UID = "uid";
    private static final String PHYSICAL_MEMORYGAME = "memoryGame";
    private static final String PHYSICAL_FIRSTTEST = "firstTest";
    private static final String PHYSICAL_SECONDTEST = "secondTest";
    private static final String PHYSICAL_THIRDTEST ="thirdTest";
    private static final String PHYSICAL_FOURTHTEST = "fourthTest";
    private static final String PHYSICAL_DATE = "date";
    private static final String PHYSICAL_TIME = "time";


    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "msmas_database";

    /**
     * Only records the name and version; SQLiteOpenHelper does not create or open the file until
     * getWritableDatabase or getReadableDatabase is first called.
     */
    public MySQLiteHelper(Context context ) {

        // The null passes no CursorFactory, so default cursors are used. Raising DATABASE_VERSION
        // is what makes the framework run onUpgrade on an existing install.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }






    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create User TABLE
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + USERS_ID + " INTEGER PRIMARY KEY,"
                + USERS_FIRSTNAME + " TEXT,"
                + USERS_INITIALS + " TEXT,"
                + USERS_EMAIL + " TEXT UNIQUE,"
                + USERS_USERNAME + " TEXT,"
                + USERS_UID + " TEXT,"
                + USERS_GENDER + " INTEGER,"
                + USERS_YEAR + " INTEGER,"
                + USERS_MONTH + " INTEGER,"
                + USERS_WEEKLY + " INTEGER,"
                + USERS_HOURS + " INTEGER,"
                + USERS_SPORT + " TEXT,"
                + USERS_LEVEL + " INTEGER,"
                + USERS_CREATED_AT + " TEXT" + ")";
        // INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so addUser, which sets no id,
        // gets the next rowid automatically.
        db.execSQL(CREATE_USER_TABLE);

        //Create mental survey TABLE
        String CREATE_MENTAL_TABLE = "CREATE TABLE " + TABLE_MENTAL + "("
                + MENTAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MENTAL_UID + " TEXT,"
                + MENTAL_GOALSETTINGS + " INTEGER,"
                + MENTAL_AUTOMATICITY + " INTEGER,"
                + MENTAL_EMOTIONAL + " INTEGER,"
                + MENTAL_IMAGERY + " INTEGER,"
                + MENTAL_ACTIVATION + " INTEGER,"
                + MENTAL_SELFTALK + " INTEGER,"
                + MENTAL_RELAXATION + " INTEGER,"
                + MENTAL_ATTENTIONAL + " INTEGER,"
                + MENTAL_DATE + " TEXT,"
                + MENTAL_TIME + " TEXT" + ")";
        // AUTOINCREMENT keeps ids rising and never reuses the id of a deleted row, which plain
        // rowid allocation may do.
        db.execSQL(CREATE_MENTAL_TABLE);

        //Create mental graph TABLE
        String CREATE_MENTALGRAPH_TABLE = "CREATE TABLE " + TABLE_MENTALGRAPH + "("
                + MENTAL_ID + " INTEGER,"
                + MENTAL_UID + " TEXT,"
                + MENTAL_GOALSETTINGS + " INTEGER,"
                + MENTAL_AUTOMATICITY + " INTEGER,"
                + MENTAL_EMOTIONAL + " INTEGER,"
                + MENTAL_IMAGERY + " INTEGER,"
                + MENTAL_ACTIVATION + " INTEGER,"
                + MENTAL_SELFTALK + " INTEGER,"
                + MENTAL_RELAXATION + " INTEGER,"
                + MENTAL_ATTENTIONAL + " INTEGER,"
                + MENTAL_DATE + " TEXT,"
                + MENTAL_TIME + " TEXT" + ")";
        // Same columns as mentalSurvey, but id is a plain INTEGER with no key, so whatever id the
        // object carries is written and duplicate ids are accepted.
        db.execSQL(CREATE_MENTALGRAPH_TABLE);

        //Create physical TABLE
        String CREATE_PHYSICAL_TABLE = "CREATE TABLE " + TABLE_PHYSICAL + "("
                + PHYSICAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PHYSICAL_UID + " TEXT,"
                + PHYSICAL_MEMORYGAME + " INTEGER,"
                + PHYSICAL_FIRSTTEST + " INTEGER,"
                + PHYSICAL_SECONDTEST + " INTEGER,"
                + PHYSICAL_THIRDTEST + " INTEGER,"
                + PHYSICAL_FOURTHTEST + " INTEGER,"
                + PHYSICAL_DATE + " TEXT,"
                + PHYSICAL_TIME + " TEXT" + ")";
        // Like mentalSurvey, ids here come from AUTOINCREMENT and are never reused after a delete.
        db.execSQL(CREATE_PHYSICAL_TABLE);

        //Create physical graph TABLE
        String CREATE_PHYSICALGRAPH_TABLE = "CREATE TABLE " + TABLE_PHYSICALGRAPH + "("
                + PHYSICAL_ID + " INTEGER,"
                + PHYSICAL_UID + " TEXT,"
                + PHYSICAL_MEMORYGAME + " INTEGER,"
                + PHYSICAL_FIRSTTEST + " INTEGER,"
                + PHYSICAL_SECONDTEST + " INTEGER,"
                + PHYSICAL_THIRDTEST + " INTEGER,"
                + PHYSICAL_FOURTHTEST + " INTEGER,"
                + PHYSICAL_DATE + " TEXT,"
                + PHYSICAL_TIME + " TEXT" + ")";
        // Like mentalGraph, id has no key here, so the caller's id is stored as given and may
        // repeat.
        db.execSQL(CREATE_PHYSICALGRAPH_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        // No table refers to another, so the drop order does not matter. All five must be gone
        // before onCreate runs, because its CREATE TABLE statements have no IF NOT EXISTS and
        // would fail on a table that still exists.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MENTAL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MENTALGRAPH);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHYSICAL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHYSICALGRAPH);

        // Create tables again
        onCreate(db);
    }

    /**
     * Storing user details in database
     * */
    public void addUser(String fname, String initials, String email, String uname, String uid, Integer gender, Integer year, Integer month, Integer weekly,Integer hours, String sport, Integer level, String created_at) {
        // Opens a fresh writable handle, which is closed again at the end of the method.
        SQLiteDatabase db = this.getWritableDatabase();

        // Every column except id is set, so a null argument is stored as SQL NULL rather than left
        // out.
        ContentValues values = new ContentValues();
        values.put(USERS_FIRSTNAME, fname); // FirstName
        values.put(USERS_INITIALS, initials); // Initials
        values.put(USERS_EMAIL, email); // Email
        values.put(USERS_USERNAME, uname); // UserName
        values.put(USERS_UID, uid); // UID
        values.put(USERS_GENDER, gender); //Gender
        values.put(USERS_YEAR, year); //Years
        values.put(USERS_MONTH, month); //Months
        values.put(USERS_WEEKLY, weekly); //Weekly
        values.put(USERS_HOURS, hours); // Hours
        values.put(USERS_SPORT, sport); //Sport
        values.put(USERS_LEVEL, level); //Level
        values.put(USERS_CREATED_AT, created_at); // Created At

        // Inserting Row
        db.insert(TABLE_USER, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Updating the stored user's details in database
     * */
    public void editUser(String fname, String initials, String email, String uname, String uid, Integer gender, Integer year, Integer month, Integer weekly,Integer hours, String sport, Integer level, String created_at) {
        // Never inserts: if no row has this uid, the update changes zero rows and the call has no
        // effect.
        SQLiteDatabase db = this.getWritableDatabase();

        // Writes every column, including uid with the same value the where clause matches and
        // created_at, so the value passed in replaces the stored creation time.
        ContentValues values = new ContentValues();
        values.put(USERS_FIRSTNAME, fname); // FirstName
        values.put(USERS_INITIALS, initials); // Initials
        values.put(USERS_EMAIL, email); // Email
        values.put(USERS_USERNAME, uname); // UserName
        values.put(USERS_UID, uid); // UID
        values.put(USERS_GENDER, gender); //Gender
        values.put(USERS_YEAR, year); //Years
        values.put(USERS_MONTH, month); //Months
        values.put(USERS_WEEKLY, weekly); //Weekly
        values.put(USERS_HOURS, hours); // Hours
        values.put(USERS_SPORT, sport); //Sport
        values.put(USERS_LEVEL, level); //Level
        values.put(USERS_CREATED_AT, created_at); // Created At

        // Updating the user's row
        db.update(TABLE_USER, values, USERS_UID + " = ?", new String[] { uid });
        db.close(); // Closing database connection
    }

    /**
     * Getting user data from database
     * */
    public HashMap<String, String> getUserDetails(){
        // Starts empty, so an empty user table yields an empty map, not null.
        HashMap<String,String> user = new HashMap<String,String>();
        String selectQuery = "SELECT  * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        // Selects every row, but only the first is read. The query has no ORDER BY, so with
        // several user rows SQLite decides which one comes first.
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        // moveToFirst returns false on an empty cursor, and this count check keeps getString from
        // being called with no current row.
        if(cursor.getCount() > 0){
            // Indexes follow the onCreate column order and skip id at 0: 1 is fname, 5 is uid and
            // 13 is created_at. getString returns INTEGER columns as decimal text, so a stored
            // gender of 1 comes back as "1".
            user.put("fname", cursor.getString(1));
            user.put("initials", cursor.getString(2));
            user.put("email", cursor.getString(3));
            user.put("uname", cursor.getString(4));
            user.put("uid", cursor.getString(5));
            user.put("gender", cursor.getString(6));
            user.put("year", cursor.getString(7));
            user.put("month", cursor.getString(8));
            user.put("weekly", cursor.getString(9));
            user.put("hours", cursor.getString(10));
            user.put("sport", cursor.getString(11));
            user.put("level", cursor.getString(12));
            user.put("created_at", cursor.getString(13));
        }
        // The cursor is closed before the database it reads from.
        cursor.close();
        db.close();
        // return user
        return user;
    }

    /**
     * Getting the number of rows in the user table
     * */
    public int getRowCount() {
        // Counts by fetching every user row and reading the cursor's count, so an empty table
        // gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_USER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        db.close();
        cursor.close();

        // return row count
        return rowCount;
    }

    /**
     * Delete all rows of the user table
     * */
    public void resetUserTables() {
        // A delete with a null where clause removes every user row; the mental and physical tables
        // are left untouched.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_USER, null, null);
        db.close();
    }

    /**
     * Adding Mental Survey Test
     * */
    public void addMental(Mental mental) {
        // Logs the object's toString at debug level, uid included, before writing.
        Log.d("addMental", mental.toString());
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // MENTAL_ID is not put, so AUTOINCREMENT assigns it and any id held by the Mental object
        // is ignored here, unlike in addMentalGraphDetails.
        values.put(MENTAL_UID, mental.getUid());
        values.put(MENTAL_GOALSETTINGS, mental.getGoalSetting());
        values.put(MENTAL_AUTOMATICITY, mental.getAutomaticity());
        values.put(MENTAL_EMOTIONAL, mental.getEmotionalControl());
        values.put(MENTAL_IMAGERY, mental.getImagery());
        values.put(MENTAL_ACTIVATION, mental.getActivation());
        values.put(MENTAL_SELFTALK, mental.getSelfTalk());
        values.put(MENTAL_RELAXATION, mental.getRelaxation());
        values.put(MENTAL_ATTENTIONAL, mental.getAttentionalControl());
        values.put(MENTAL_DATE, mental.getDate());
        values.put(MENTAL_TIME, mental.getTime());

        // 3. insert
        db.insert(TABLE_MENTAL, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        // 4. close
        db.close();

    }

    /**
     * Adding Mental Tests - FOR GRAPH
     * */
    public void addMentalGraphDetails(Mental mental) {
        Log.d("Add Mental Graph Det.", mental.toString());
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // The id comes from the object and goes into the key-less id column, so the caller chooses
        // it and nothing stops the same id from being inserted twice.
        values.put(MENTAL_ID, mental.getMentalID());
        values.put(MENTAL_UID, mental.getUid());
        values.put(MENTAL_GOALSETTINGS, mental.getGoalSetting());
        values.put(MENTAL_AUTOMATICITY, mental.getAutomaticity());
        values.put(MENTAL_EMOTIONAL, mental.getEmotionalControl());
        values.put(MENTAL_IMAGERY, mental.getImagery());
        values.put(MENTAL_ACTIVATION, mental.getActivation());
        values.put(MENTAL_SELFTALK, mental.getSelfTalk());
        values.put(MENTAL_RELAXATION, mental.getRelaxation());
        values.put(MENTAL_ATTENTIONAL, mental.getAttentionalControl());
        values.put(MENTAL_DATE, mental.getDate());
        values.put(MENTAL_TIME, mental.getTime());

        // 3. insert
        db.insert(TABLE_MENTALGRAPH, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        // 4. close
        db.close();

    }

    /**
     * Adding Physical Test
     * */
    public void addPhysical(Physical physical) {
        // Logs the object's toString at debug level, uid included, before writing.
        Log.d("addPhysical", physical.toString());
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // Id is left out, so AUTOINCREMENT assigns it. Any physicalID on the object is ignored
        // here.
        values.put(PHYSICAL_UID, physical.getUid());
        values.put(PHYSICAL_MEMORYGAME, physical.getMemoryGame());
        values.put(PHYSICAL_FIRSTTEST, physical.getFirstTest());
        values.put(PHYSICAL_SECONDTEST, physical.getSecondTest());
        values.put(PHYSICAL_THIRDTEST, physical.getThirdTest());
        values.put(PHYSICAL_FOURTHTEST, physical.getFourthTest());
        values.put(PHYSICAL_DATE, physical.getDate());
        values.put(PHYSICAL_TIME, physical.getTime());

        // 3. insert
        db.insert(TABLE_PHYSICAL, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        // 4. close
        db.close();

    }

    /**
     * Adding Physical Tests - FOR GRAPH
     * */
    public void addPhysicalGraphDetails(Physical physical) {
        Log.d("Add Physical Graph Det.", physical.toString());
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // Unlike addPhysical, the id is written explicitly, so a graph row carries whatever
        // physicalID the caller set, for example the id of a physicalTest row.
        values.put(PHYSICAL_ID, physical.getPhysicalID());
        values.put(PHYSICAL_UID, physical.getUid());
        values.put(PHYSICAL_MEMORYGAME, physical.getMemoryGame());
        values.put(PHYSICAL_FIRSTTEST, physical.getFirstTest());
        values.put(PHYSICAL_SECONDTEST, physical.getSecondTest());
        values.put(PHYSICAL_THIRDTEST, physical.getThirdTest());
        values.put(PHYSICAL_FOURTHTEST, physical.getFourthTest());
        values.put(PHYSICAL_DATE, physical.getDate());
        values.put(PHYSICAL_TIME, physical.getTime());

        // 3. insert
        db.insert(TABLE_PHYSICALGRAPH, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        // 4. close
        db.close();

    }

    /**
     * Delete all rows of the mental graph table
     * */
    public void resetMentalGraphTable() {
        // Clears only mentalGraph; mentalSurvey rows stay, and the graph table can be refilled
        // through addMentalGraphDetails.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_MENTALGRAPH, null, null);
        db.close();
    }

    /**
     * Delete all rows of the physical graph table
     * */
    public void resetPhysicalGraphTable() {
        // Clears only physicalGraph; physicalTest rows stay, and the graph table can be refilled
        // through addPhysicalGraphDetails.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_PHYSICALGRAPH, null, null);
        db.close();
    }
}
