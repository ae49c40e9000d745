/*
 * Reads and writes the preset rows in the equalizer table that DBHelper creates. query maps every
 * row to an EqualizerEntity with its id, its name and a five-element level array. saveEqVal
 * inserts a new preset and returns its row id, while updateName and delete each target one row by
 * _ID and report whether any row changed. Each method fetches a database from the helper and
 * stores it in db, replacing what the previous call left there.
 */
package net.fenvaro.eq.bassbooster.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.eq.bassbooster.entity.EqualizerEntity;

public class EqDBUtil {

    private SQLiteDatabase db;

    private DBHelper helper;

    /**
     * Being private, the no-argument constructor cannot be used from outside, so every instance
     * built elsewhere comes with a helper.
     */
    private EqDBUtil(){}

    public EqDBUtil(Context context) {
        helper = new DBHelper(context);
    }

    public List<EqualizerEntity> query() {
        Log.e("dbUtil", "==query==");
        List<EqualizerEntity> eqs = new ArrayList<EqualizerEntity>();
        db = helper.getReadableDatabase();
        // No selection or sort order is passed, so every preset row is returned in whatever order
        // SQLite yields.
        Cursor c = db.query("equalizer", null, null, null,null, null, null);
        if(c != null) {
            while (c.moveToNext()) {
                EqualizerEntity eq = new EqualizerEntity();
                eq.setID(c.getInt(c.getColumnIndex("_ID")));
                eq.setName(c.getString(c.getColumnIndex("name")));
                int[] eqVal = {
                        c.getInt(c.getColumnIndex("data1")),
                        c.getInt(c.getColumnIndex("data2")),
                        c.getInt(c.getColumnIndex("data3")),
                        c.getInt(c.getColumnIndex("data4")),
                        c.getInt(c.getColumnIndex("data5"))
                };
                eq.setValue(eqVal);
                eqs.add(eq);
            }
            c.close();
        }
        return eqs;
    }
    /* 이퀄라이저 한 개의 정보를 DB에 기록 */
    public int saveEqVal(EqualizerEntity eq) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", eq.getName());
        // The array must hold at least five levels, and any elements beyond the fifth are ignored.
        int[] val = eq.getValue();
        values.put("data1", val[0]);
        values.put("data2", val[1]);
        values.put("data3", val[2]);
        values.put("data4", val[3]);
        values.put("data5", val[4]);
        // insert returns -1 on failure, which the cast keeps as -1, and a row id above the int
        // range would be truncated.
        long id = db.insert("equalizer", "0", values);
        return (int)id;
    }
    /* 특정 ID의 이퀄라이저 이름 변경 */
    public boolean updateName(int id, String newName) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", newName);
        // Returns true when at least one row matched, and false for an id that does not exist.
        int result = db.update("equalizer", values, "_ID=?", new String[]{String.valueOf(id)});
        return result > 0;
    }

    /* 특정 ID의 이퀄라이저 삭제 */
    public boolean delete(int id) {
        db = helper.getWritableDatabase();
        int result = db.delete("equalizer", "_ID = ?", new String[]{String.valueOf(id)});
        return result > 0;
    }
}
