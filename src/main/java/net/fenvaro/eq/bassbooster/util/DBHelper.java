/*
 * Creates the SQLite preset store on first open. onCreate builds the equalizer table with an
 * auto-increment _ID, a name and five integer levels, data1 to data5. It then seeds one row per
 * entry of the eq_name resource array, taking the levels from the comma-separated string at the
 * same index of eq_value.
 */
package net.fenvaro.eq.bassbooster.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.music.tools.equalizer.bassbooster.R;

public class DBHelper extends SQLiteOpenHelper {

    private Context mContext;
    /**
     * SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so later
     * edits to the seed arrays leave an existing database unchanged.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "fenvaro_equalizer_data.db";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    /* 데이터베이스 생성 */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table IF NOT EXISTS equalizer(")
                .append("_ID INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("name varchar(80) not null,")
                .append("data1 integer not null,")
                .append("data2 integer not null,")
                .append("data3 integer not null,")
                .append("data4 integer not null,")
                .append("data5 integer not null").append(")");
        db.execSQL(sb.toString());
        String[] eq_name = mContext.getResources().getStringArray(R.array.eq_name);
        String[] eq_value = mContext.getResources().getStringArray(R.array.eq_value);
        // eq_value needs at least as many entries as eq_name, or the index runs past its end.
        for(int i = 0;i < eq_name.length; i++) {
            String[] value;
            if(eq_value[i] == null) {
                value = "0,0,0,0,0".split(",");
            }
            else {
                value = eq_value[i].split(",");
            }
            ContentValues v = new ContentValues();
            v.put("name", eq_name[i]);
            // Missing trailing values default to 0: the string "3,-2" yields data1 3, data2 -2 and
            // 0 for data3 to data5. The trimmed text goes into integer columns, whose affinity
            // turns numeric text into integers.
            v.put("data1", (value.length >= 1 ? value[0].trim() : "0"));
            v.put("data2", (value.length >= 2 ? value[1].trim() : "0"));
            v.put("data3", (value.length >= 3 ? value[2].trim() : "0"));
            v.put("data4", (value.length >= 4 ? value[3].trim() : "0"));
            v.put("data5", (value.length >= 5 ? value[4].trim() : "0"));
            db.insert("equalizer", "0", v);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
