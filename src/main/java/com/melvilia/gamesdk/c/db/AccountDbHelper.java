/*
 * Keeps username, password and last login time in this game's SQLite table, and mirrors each save
 * into a second database file at PathUtils.SECOND_DB_PATH. copyFromSecondDb merges rows from that
 * file, taking an account only when its login time is newer. findLastOne returns the most recent
 * account. Each public method closes the helper when it finishes, so every call reopens the
 * database.
 */
package com.melvilia.gamesdk.c.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melvilia.gamesdk.c.utils.PathUtils;
import com.melvilia.gamesdk.u.entity.RecentAccount;

import java.io.File;

/**
 * 本游戏的账号库；同设备各游戏共用的第二数据库在 PathUtils.SECOND_DB_PATH
 */
public class AccountDbHelper extends SQLiteOpenHelper {
    /**
     * username is the primary key, so each account has one row, and the CONFLICT_REPLACE insert
     * overwrites it.
     */
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS account (username TEXT PRIMARY KEY, password TEXT, login_time INTEGER)";

    /**
     * The schema is at version 1 and onUpgrade does nothing, so a version bump would keep the old
     * table unchanged.
     */
    private AccountDbHelper(Context context) {
        super(context, "dy_account.db", null, 1);
    }

    /**
     * Uses the application context so the helper never holds an Activity.
     */
    public static AccountDbHelper newInstance(Context context) {
        return new AccountDbHelper(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when no path is set or opening fails; the caller owns the returned database and
     * must close it.
     */
    private static SQLiteDatabase openSecondDb() {
        if (TextUtils.isEmpty(PathUtils.SECOND_DB_PATH)) {
            return null;
        }
        try {
            // Parent directories are created first because openOrCreateDatabase does not create
            // them.
            new File(PathUtils.SECOND_DB_PATH).getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(PathUtils.SECOND_DB_PATH, null);
            // Creates the table in a new file so the query below always finds it.
            db.execSQL(CREATE);
            return db;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把第二数据库里更新的账号并入本库
     */
    public void copyFromSecondDb() {
        SQLiteDatabase second = openSecondDb();
        if (second == null) {
            return;
        }
        try (Cursor cursor = second.rawQuery("SELECT username, password, login_time FROM account", null)) {
            while (cursor.moveToNext()) {
                // Copies only when the second database's time is strictly later, e.g. local 100
                // and second 200 copies, but equal times do not; an account missing locally counts
                // as 0.
                if (getLoginTime(cursor.getString(0)) < cursor.getLong(2)) {
                    put(getWritableDatabase(), cursor.getString(0), cursor.getString(1), cursor.getLong(2));
                }
            }
        } finally {
            // Both databases are closed even if the query throws.
            second.close();
            close();
        }
    }

    /**
     * 登录成功后保存，两个库都写
     */
    public void save(String username, String password) {
        // Both databases get the same timestamp, so a later merge sees equal times and skips the
        // row.
        long time = System.currentTimeMillis();
        put(getWritableDatabase(), username, password, time);
        // Closes this helper before opening the second file.
        close();
        SQLiteDatabase second = openSecondDb();
        if (second != null) {
            put(second, username, password, time);
            second.close();
        }
    }

    private static void put(SQLiteDatabase db, String username, String password, long time) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("login_time", time);
        db.insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private long getLoginTime(String username) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT login_time FROM account WHERE username = ?", new String[]{username})) {
            // Returns 0 for an unknown username.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public RecentAccount findLastOne() {
        // Returns the row with the latest login_time, or null when the table is empty.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT username, password FROM account ORDER BY login_time DESC LIMIT 1", null)) {
            return cursor.moveToFirst() ? new RecentAccount(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            close();
        }
    }
}
