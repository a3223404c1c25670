/*
 * SQLite helper for the Money8.db file at schema version 2, whose only table, Advert, has an
 * autoincrement _id row key alongside the data's own Id.
 */
package com.velvivel.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Money8DBHelper extends SQLiteOpenHelper
{
	public Money8DBHelper(Context context)
	{
		// Raising this version number is what triggers onUpgrade on existing installs.
		super(context, "Money8.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE Advert ");
		sql.append("( _id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("Id INTEGER, ");
		sql.append("Image TEXT, ");
		sql.append("StartTime TEXT, ");
        sql.append("EndTime TEXT, ");
        sql.append("Type INTEGER, ");
        sql.append("UnitePrice REAL, ");
        sql.append("LinkUrl TEXT, ");
        sql.append("Title TEXT, ");
        sql.append("IsGet BLOB, ");
		sql.append("ShareImage TEXT, ");
		sql.append("ShareMsg TEXT");
		sql.append(");");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any upgrade drops Advert and rebuilds it empty, so saved rows are lost rather than
		// migrated.
		db.execSQL("DROP TABLE IF EXISTS Advert");
		onCreate(db);
	}
}
