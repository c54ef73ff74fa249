/*
 * Reads and writes the history table for display. open must be called before any query or insert,
 * because all of them go through the writable handle it stores. The select methods rebuild three
 * parallel lists (date, message, status) that callers then fetch through the list getters.
 * insertHistory records the last row written in fields that the scalar getters read. The inserted
 * row id is static, so it reflects the most recent insert made by any instance.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import library.format;

public class tbHistory {
    private ArrayList alDate, alMessage, alStatus;
    private String[] allColumns = { dbHelper.COLUMN_ID, dbHelper.COLUMN_DATE,
            dbHelper.COLUMN_MESSAGE, dbHelper.COLUMN_STATUS };
    private dbHelper dbh;
    /**
     * Static: holds the row id of the last insert across all instances, or -1 if that insert
     * failed.
     */
    private static long id;
    private int counter;
    private String date, status, message;
    private format f;
    private ContentValues values;
    private SQLiteDatabase sdb;
    Cursor cursor;

    public tbHistory(Context context) {
        dbh = new dbHelper(context);
        f = new format();
    }

    public void open() throws SQLException {
        sdb = dbh.getWritableDatabase();
    }

    public void close() {
        dbh.close();
    }

    // ----------------getter----------------
    public void selectHistoryall() {
        // Rebuilds the lists by walking the cursor backward from its last row, so they come out in
        // reverse query order. On an empty table, moveToLast leaves the cursor before the first
        // row and the lists stay empty.
        String rowDate, rowStatus, rowMessage, rowColor;
        alDate = new ArrayList();
        alMessage = new ArrayList();
        alStatus = new ArrayList();
        cursor = sdb.rawQuery("SELECT * FROM " + dbHelper.TABLE_NAME, null);
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            rowDate = f.getDate("dd/MM/yyyy HH:mm:ss", cursor.getString(1),
                    "yyyy-MM-dd HH:mm:ss");
            rowDate = rowDate.replace(f.getToday("dd/MM/yyyy "), ""); // drop today's date, keep the time

            rowStatus = cursor.getString(3);
            rowColor = "";
            // Status "1" shows green, "99" red and any other value blue. The text is wrapped in an
            // HTML font tag followed by two line breaks.
            if (rowStatus.equals("1")) {
                rowColor = "<font color='green'>";
            } else if (rowStatus.equals("99")) {
                rowColor = "<font color='red'>";
            } else {
                rowColor = "<font color='blue'>";
            }
            rowMessage = rowColor + cursor.getString(2) + "</font><br/><br/>";
            alDate.add(rowDate);
            alMessage.add(rowMessage);
            alStatus.add(rowStatus);
            cursor.moveToPrevious();
        }
        cursor.close();
    }

    public void selectHistoryNow() {
        String rowDate, rowStatus, rowMessage;
        alDate = new ArrayList();
        alMessage = new ArrayList();
        alStatus = new ArrayList();
        // The inner query keeps the 10 highest ids and the outer query re-sorts them ascending.
        // The backward walk then returns them newest first: with ids 1 to 15, the lists hold 15
        // down to 6.
        cursor = sdb.rawQuery("SELECT * FROM (SELECT * FROM " + dbHelper.TABLE_NAME
                + " ORDER BY " + dbHelper.COLUMN_ID + " DESC LIMIT 10) ORDER BY " + dbHelper.COLUMN_ID, null);
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            rowDate = cursor.getString(1); // date

            rowStatus = cursor.getString(3); // status
            rowMessage = cursor.getString(2); // pesan
            alDate.add(rowDate);
            alMessage.add(rowMessage);
            alStatus.add(rowStatus);
            cursor.moveToPrevious();
        }
        cursor.close();
    }

    /**
     * Counts status-2 rows whose tgl_entri is later than SQLite's current UTC time and whose
     * message contains msg, then adds one. Three matches give 4 and none gives 1. A % or _ inside
     * msg acts as a LIKE wildcard.
     */
    public int getCounter(String msg) {
        cursor = sdb
                .rawQuery(
                        "SELECT  COUNT(*) + 1 as C FROM tb_history  WHERE julianday(tgl_entri) - julianday('now')  > 0 AND pesan LIKE ? AND status = 2",
                        new String[]{"%" + msg + "%"});
        cursor.moveToFirst();
        counter = cursor.getInt(0);
        cursor.close();

        return counter;
    }

    // ----------------insert data----------------
    public void insertHistory(String paramdate, String parammessage,
                              String paramstatus) {
        values = new ContentValues();
        values.put(dbHelper.COLUMN_DATE, paramdate); // date
        values.put(dbHelper.COLUMN_MESSAGE, parammessage); // message
        values.put(dbHelper.COLUMN_STATUS, paramstatus); // status
        id = sdb.insert(dbHelper.TABLE_NAME, null, values); // save
        // Kept so that getDate, getMessage and getStatus report the last values passed in, even
        // when the insert failed.
        date = paramdate;
        message = parammessage;
        status = paramstatus;
    }

    // ---------------get result------------------
    public static long getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList getAlDate() {
        return alDate;
    }

    public ArrayList getAlMessage() {
        return alMessage;
    }

    public ArrayList getAlStatus() {
        return alStatus;
    }
}
