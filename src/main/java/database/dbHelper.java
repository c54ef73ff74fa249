/*
 * Manages the app's SQLite schema. Three tables are created on first open: a history log, messages
 * keyed by a caller-chosen id, and a settings row. All three are dropped and rebuilt whenever
 * db_version rises. The database file name comes from a static field, so setDb_name must run
 * before any helper is constructed, and that same name is written as the kode of the default
 * settings row. tbHistory and tbMessage each build their own helper from a Context and reach the
 * tables through the shared column constants.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class dbHelper extends SQLiteOpenHelper {

    public static final String COLUMN_DATE = "tgl_entri";
    public static final String COLUMN_DATE2 = "tgl_entri";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID2 = "_id";
    public static final String COLUMN_ID3 = "kode";
    public static final String COLUMN_MESSAGE = "pesan";
    public static final String COLUMN_MESSAGE2 = "pesan";
    public static final String COLUMN_NAME = "nama";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TIMEOUT = "timeout";
    public static final String COLUMN_VERSION = "version";
    public static final String TABLE_NAME = "tb_history";
    public static final String TABLE_NAME2 = "tb_message";
    public static final String TABLE_NAME3 = "tb_setting";

    /**
     * Static and shared by every helper. The constructor reads it once, so changing it later
     * affects only helpers built afterwards.
     */
    private static String db_name;

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * all stored data.
     */
    private static final int db_version = 9; // DB Version
    /**
     * tgl_entri is sized for 19 characters, the length of a "yyyy-MM-dd HH:mm:ss" timestamp.
     */
    private static final String db_createhistory = "CREATE TABLE "
            + dbHelper.TABLE_NAME + "(" + dbHelper.COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + dbHelper.COLUMN_DATE + " VARCHAR(19) NOT NULL,"
            + dbHelper.COLUMN_MESSAGE + " VARCHAR(2048) NOT NULL,"
            + dbHelper.COLUMN_STATUS + " VARCHAR(1) NOT NULL)";
    /**
     * There is no AUTOINCREMENT here because tbMessage supplies the _id itself and uses it as a
     * lookup key.
     */
    private static final String db_createmessage = "CREATE TABLE "
            + dbHelper.TABLE_NAME2 + "(" + dbHelper.COLUMN_ID2
            + " INTEGER PRIMARY KEY, "
            + dbHelper.COLUMN_DATE2 + " VARCHAR(19) NOT NULL,"
            + dbHelper.COLUMN_MESSAGE2 + " VARCHAR(9000) NOT NULL)";
    private static final String db_createsetting = "CREATE TABLE "
            + dbHelper.TABLE_NAME3 + "(" + dbHelper.COLUMN_ID3
            + " VARCHAR(19) NOT NULL, "
            + dbHelper.COLUMN_NAME + " VARCHAR(128) NULL,"
            + dbHelper.COLUMN_TIMEOUT + " INT NOT NULL,"
            + dbHelper.COLUMN_VERSION + " VARCHAR(5) NOT NULL)";

    // Constructor
    public dbHelper(Context context) {
        super(context, dbHelper.getDb_name(), null, db_version);
    }

    public static void setDb_name(String db_name) {
        dbHelper.db_name = db_name;
    }

    public static String getDb_name() {
        return db_name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(db_createhistory); // create table
        db.execSQL(db_createmessage); // create table
        db.execSQL(db_createsetting); // create table
        // Seeds one row: kode is the database name, nama stays NULL, timeout is 10 and version is
        // '1.0.1'.
        db.execSQL("INSERT INTO " + dbHelper.TABLE_NAME3 + "("
                + dbHelper.COLUMN_ID3 + ", " + dbHelper.COLUMN_TIMEOUT + ", "
                + dbHelper.COLUMN_VERSION + ") VALUES('" + dbHelper.getDb_name()
                + "', 10, '1.0.1')"); // default value
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(dbHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when a table is absent from the old schema.
        db.execSQL("DROP TABLE IF EXISTS " + dbHelper.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + dbHelper.TABLE_NAME2);
        db.execSQL("DROP TABLE IF EXISTS " + dbHelper.TABLE_NAME3);
        onCreate(db);
    }
}
