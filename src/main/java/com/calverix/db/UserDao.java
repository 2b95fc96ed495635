/*
 * Stores chat contacts in the SQLite table users, keyed by username. saveContactList upserts each
 * contact, and getContactList reads all rows into a map keyed by username. Each method closes the
 * helper when it is done.
 */
package com.calverix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calverix.huanxin.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天联系人表
 */
public class UserDao {
	private static final String TABLE_NAME = "users";
	private final SQLiteOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new SQLiteOpenHelper(context, "calverix.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME
						+ " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (User user : contactList) {
			ContentValues values = new ContentValues();
			values.put("username", user.getUsername());
			values.put("nick", user.getNick());
			values.put("avatar", user.getAvatar());
			// replace overwrites an existing row with the same username, so when the list holds
			// duplicates the last one wins.
			db.replace(TABLE_NAME, null, values);
		}
		dbHelper.close();
	}

	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			User user = new User();
			// Indexes 0 to 2 follow the column order of the CREATE statement, since the query asks
			// for all columns.
			user.setUsername(cursor.getString(0));
			user.setNick(cursor.getString(1));
			user.setAvatar(cursor.getString(2));
			users.put(user.getUsername(), user);
		}
		cursor.close();
		dbHelper.close();
		return users;
	}
}
