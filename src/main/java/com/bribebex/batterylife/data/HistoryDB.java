/*
 * Stores each wear-level measurement as one SQLite row and reads them all back in insertion order;
 * each call opens and closes the database itself.
 */
package com.bribebex.batterylife.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bribebex.batterylife.entity.History;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored wear-level measurements, one row each.
 */
public class HistoryDB extends SQLiteOpenHelper {
    private static final String TABLE = "history";

    public HistoryDB(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns follow History's fields; the autoincrement id records insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT,"
                + " time TEXT, score INTEGER, status TEXT, capacity INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addHistory(History history) {
        ContentValues values = new ContentValues();
        values.put("date", history.getDate());
        values.put("time", history.getTime());
        values.put("score", history.getScore());
        values.put("status", history.getStatus());
        values.put("capacity", history.getCapacity());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
        // Closing after each insert means every call reopens the database through the helper.
        db.close();
    }

    public List<History> getAllHistory() {
        List<History> histories = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"date", "time", "score", "status", "capacity"},
                null, null, null, null, "id");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection above: 0 date, 1 time, 2 score, 3 status, 4
            // capacity.
            histories.add(new History(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getString(3), cursor.getInt(4)));
        }
        cursor.close();
        db.close();
        return histories;
    }
}
