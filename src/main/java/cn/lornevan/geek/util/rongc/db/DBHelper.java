/*
 * Creates and opens the local SQLite file geek_rong.db at schema version 1, which holds two tables
 * of id, name and url rows: one for groups and one for users.
 */
package cn.lornevan.geek.util.rongc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";

	public static final String  DB_NAME = "geek_rong.db";
	public static final int     DB_VERSION = 1;
	public static final String  TABLE_GROUP = "RongCloudGroup";
	public static final String  TABLE_USER = "RongCloudUser";

	public DBHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DB_NAME, null, DB_VERSION);
	}

	// 数据库第一次被创建时调用的方法
	// 适合在这个方法中完成数据库的表格的创建，以及初始化数据的工作
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// These table names are written out literally, so they must match TABLE_GROUP and
		// TABLE_USER, which DBServer uses to build its SQL. Each id is the primary key, so
		// inserting the same id twice fails.
		db.execSQL("create table RongCloudGroup("
				+ "group_id      varchar(10) primary key,"
				+ "group_name    varchar(20) ,"
				+ "group_url     varchar(200) "
				+ ")");
		db.execSQL("create table RongCloudUser("
				+ "user_id      varchar(10) primary key,"
				+ "user_name    varchar(20) ,"
				+ "user_url     varchar(200) "
				+ ")");
	}
	
	// 当数据库需要升级的时候，Android系统会主动的调用这个方法
	// 一般在这个方法里边删除数据表，并建立新的数据表，当然是否还需要做其他的操作，完全取决于应用的需求
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	

}
