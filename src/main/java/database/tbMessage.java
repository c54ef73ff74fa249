/*
 * Keeps at most one message per caller-chosen id in the message table and reads it back with
 * derived time fields. open must be called before either method, as both use the stored writable
 * handle.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class tbMessage {
	private String[] allColumns = { dbHelper.COLUMN_ID2, dbHelper.COLUMN_DATE2,
			dbHelper.COLUMN_MESSAGE2 };
	private dbHelper dbh;
	private static long id;
	private String date, message, messagetop[];
	private ContentValues values;
	private SQLiteDatabase sdb;
	Cursor cursor;

	public tbMessage(Context context) {
		dbh = new dbHelper(context);
	}

	public void open() throws SQLException {
		sdb = dbh.getWritableDatabase();
	}

	public void close() {
		dbh.close();
	}

	// ----------------getter----------------
	public String[] selectMessagetop(int paramid) {
		// Returns five strings: the message, the whole minutes between tgl_entri and local now,
		// the entry as dd/MM/yyyy HH:mm:ss, the entry as dd/MM/yyyy, and its day of month. Because
		// the division is integer, an entry 150 seconds old gives "2" minutes.
		cursor = sdb.rawQuery(
				"SELECT COUNT(*) as jml FROM " + dbHelper.TABLE_NAME2
						+ " WHERE " + dbHelper.COLUMN_ID2 + " = " + paramid,
				null);
		cursor.moveToFirst();
		int jml = cursor.getInt(0);
		cursor.close();
		messagetop = new String[5];
		if (jml > 0) {
			cursor = sdb
					.rawQuery(
							"SELECT pesan, ((strftime('%s', 'now', 'localtime') - strftime('%s', tgl_entri))/60) as m, strftime('%d/%m/%Y %H:%M:%S', tgl_entri) as tgl, strftime('%d/%m/%Y', tgl_entri) as tg, strftime('%d', tgl_entri) as t "
									+ " FROM "
									+ dbHelper.TABLE_NAME2
									+ " WHERE "
									+ dbHelper.COLUMN_ID2
									+ " = "
									+ paramid
									+ " ORDER BY " + dbHelper.COLUMN_ID2
									+ " DESC LIMIT 1", null);
			cursor.moveToFirst();
			messagetop[0] = cursor.getString(0);
			messagetop[1] = cursor.getString(1);
			messagetop[2] = cursor.getString(2);
			messagetop[3] = cursor.getString(3);
			messagetop[4] = cursor.getString(4);
			cursor.close();
		} else {
			// With no row for the id, placeholders are returned: "-" in every slot except "15" as
			// the minutes.
			messagetop[0] = "-";
			messagetop[1] = "15";
			messagetop[2] = "-";
			messagetop[3] = "-";
			messagetop[4] = "-";
		}
		return messagetop;
	}

	// ----------------insert data----------------
	public void insertUpdateProfil(String paramdate, String parammessage,
			int paramid) {
		// Insert-or-update keyed on paramid. A missing id is inserted with that id, and an
		// existing one has only its date and message replaced.
		cursor = sdb.rawQuery("SELECT COUNT(*) as jml FROM "
				+ dbHelper.TABLE_NAME2 + " WHERE " + dbHelper.COLUMN_ID2
				+ " = " + paramid, null);
		cursor.moveToFirst();
		int jml = cursor.getInt(0);
		cursor.close();
		values = new ContentValues();
		values.put(dbHelper.COLUMN_DATE2, paramdate); // date
		values.put(dbHelper.COLUMN_MESSAGE2, parammessage); // message
		if (jml == 0) {
			values.put(dbHelper.COLUMN_ID2, paramid); // id
			sdb.insert(dbHelper.TABLE_NAME2, null, values); // save
		} else {
			sdb.update(
					dbHelper.TABLE_NAME2,
					values,
					dbHelper.COLUMN_ID2 + " = " + paramid, null);
		}
	}
}
