/*
 * Reads and updates one settings table through a SQLite database obtained from dbHelper. The
 * constructor seeds kode with dbHelper.getDb_name(), and open must run before selectSetting or
 * either update because sdb stays null until then. selectSetting loads the first row into kode,
 * nama and version. Both updates match rows whose COLUMN_ID3 equals kode, so which row they change
 * depends on whether selectSetting ran first.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class tbSetting {
	private String[] allColumns = { dbHelper.COLUMN_ID2, dbHelper.COLUMN_DATE2,
			dbHelper.COLUMN_MESSAGE2 };
	private dbHelper dbh;
	private String kode, nama, version;
	private static int timeout;
	private ContentValues values;
	private SQLiteDatabase sdb;
	Cursor cursor;

	public tbSetting(Context context) {
		this.kode = dbHelper.getDb_name();
		dbh = new dbHelper(context);
	}

	public void open() throws SQLException {
		sdb = dbh.getWritableDatabase();
	}

	public void close() {
		dbh.close();
	}

	// ----------------getter----------------
	public void selectSetting() {
		// Reads columns 0, 1 and 3 by position, skipping column 2; on an empty table moveToFirst
		// returns false and the first getString throws, because the cursor stays before the first
		// row.
		cursor = sdb.rawQuery("SELECT * FROM "
				+ dbHelper.TABLE_NAME3, null);
		cursor.moveToFirst();
		setKode(cursor.getString(0));
		setNama(cursor.getString(1));
		setVersion(cursor.getString(3));
	}

	// ----------------update data----------------
	public void updateSetingTimeout(int parameter) {
		values = new ContentValues();
		values.put(dbHelper.COLUMN_TIMEOUT, parameter);
		sdb.update(dbHelper.TABLE_NAME3, values,
				dbHelper.COLUMN_ID3 + "= '" + kode + "'", null);
	}

	public void updateSetingVersi(String parameter) {
		values = new ContentValues();
		values.put(dbHelper.COLUMN_VERSION, parameter);
		sdb.update(dbHelper.TABLE_NAME3, values,
				dbHelper.COLUMN_ID3 + "= '" + kode + "'", null);
	}

	// ---------------get result------------------
	public void setKode(String kode) {
		this.kode = kode;
	}

	public void setNama(String nama) {
		this.nama = nama;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getKode() {
		return kode;
	}

	public String getNama() {
		return nama;
	}

	public String getVersion() {
		return version;
	}

}
