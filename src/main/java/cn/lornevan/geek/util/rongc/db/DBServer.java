/*
 * Stores group and user records (id, name, url) in the two tables DBHelper creates, with one
 * mirrored set of methods per table. Each method gets the writable database from the helper, runs
 * one statement with bound arguments, and closes the connection in finally, so no connection is
 * held between calls. An SQLException is printed and reported as false, or as null from the list
 * readers, instead of being thrown. addGroup and addUser act as upserts: they call the matching
 * query, then either update or insert.
 */
package cn.lornevan.geek.util.rongc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lornevan.geek.bean.GeekGroupRcBean;
import cn.lornevan.geek.bean.GeekUserRcBean;

import java.util.ArrayList;
import java.util.List;

public class DBServer {
	/**
	 * This helper owns the database file, and every method here asks it for a connection and
	 * closes that connection before returning.
	 */
	private DBHelper mDbHelper;

	public DBServer(Context context) {
		this.mDbHelper = new DBHelper(context);// 创建数据库辅助对象
	}

	/**
	 * Upsert: if queryGroupById finds the id, updateGroupById overwrites the name and url;
	 * otherwise a new row is inserted. The check and the write use separate connections, because
	 * the query closes its own.
	 */
	public boolean addGroup(GeekGroupRcBean entity) {
		boolean flag = true;
		if (this.queryGroupById(entity.getId())) {
			flag = this.updateGroupById(entity);
		} else {
			SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
			Object[] bindArgs = { entity.getId(), entity.getName(), entity.getUrl() };
			String sql = "insert into " + DBHelper.TABLE_GROUP + "(group_id,group_name,group_url)  values(?,?,?)";
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				e.printStackTrace();
				// An insert that breaks the primary key, or any other SQLException, ends up here
				// and is reported as false.
				flag = false;
			} finally {
				db.close();
			}
		}
		return flag;
	}

	/**
	 * This returns true even when no row has the id, because execSQL does not report how many rows
	 * it affected.
	 */
	public boolean deleteGroupById(String group_id) {
		boolean flag = true;
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
		Object[] bindArgs = { group_id };
		String sql = "delete from " + DBHelper.TABLE_GROUP + " where group_id=?";
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			db.close();
		}
		return flag;
	}

	/**
	 * Returns true when a row with this id exists. A SQLException is reported as false, which
	 * sends addGroup down the insert path.
	 */
	public boolean queryGroupById(String group_id) {
		boolean flag = true;
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
		String sql = "select * from " + DBHelper.TABLE_GROUP + " where group_id=?";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { group_id });
			// On a fresh cursor, moveToNext moves to the first row, so this checks whether the
			// result is empty.
			if (cursor.moveToNext()) {
				flag = true;
			} else {
				flag = false;
			}
			cursor.close();
		} catch (SQLException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			db.close();
		}
		return flag;
	}

	public boolean updateGroupById(GeekGroupRcBean entity) {
		boolean flag = true;
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
		// The arguments follow the placeholder order: name, then url, then the id for the where
		// clause. An unknown id updates nothing and still returns true.
		Object[] bindArgs = { entity.getName(), entity.getUrl(), entity.getId() };
		String sql = "update " + DBHelper.TABLE_GROUP + " set group_name=?,group_url=? where group_id=?";
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			db.close();
		}
		return flag;
	}

	/**
	 * Builds one bean per row, reading values by column name. An empty table gives an empty list;
	 * a SQLException gives null, so callers have to handle both.
	 */
	public List<GeekGroupRcBean> queryGroupAll() {
		List<GeekGroupRcBean> list = new ArrayList<GeekGroupRcBean>();
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
		String sql = "select * from " + DBHelper.TABLE_GROUP + " ";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				GeekGroupRcBean entity = new GeekGroupRcBean();
				entity.setId(cursor.getString(cursor.getColumnIndex("group_id")));
				entity.setName(cursor.getString(cursor.getColumnIndex("group_name")));
				entity.setUrl(cursor.getString(cursor.getColumnIndex("group_url")));
				list.add(entity);
			}
			cursor.close();
			// The finally block still closes the database after this return.
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return null;
	}

	/**
	 * Removes every group row, and returns true unless the delete throws.
	 */
	public boolean clearGroupAll() {
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
		Object[] bindArgs = {};
		String sql = "delete from " + DBHelper.TABLE_GROUP;
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	/**
	 * Works the same way as addGroup, on the user table, using queryUserById and then
	 * updateUserById or an insert.
	 */
	public boolean addUser(GeekUserRcBean entity) {
		boolean flag = true;
		if (this.queryUserById(entity.getId())) {
			flag = this.updateUserById(entity);
		} else {
			SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
			Object[] bindArgs = { entity.getId(), entity.getName(), entity.getUrl() };
			String sql = "insert into " + DBHelper.TABLE_USER + "(user_id,user_name,user_url)  values(?,?,?)";
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				e.printStackTrace();
				flag = false;
			} finally {
				db.close();
			}
		}
		return flag;
	}
	
	/**
	 * Returns true even when no row has the id.
	 */
	public boolean deleteUserById(String user_id) {
		boolean flag = true;
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
		Object[] bindArgs = { user_id };
		String sql = "delete from " + DBHelper.TABLE_USER + " where user_id=?";
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			db.close();
		}
		return flag;
	}
	
	/**
	 * A SQLException is reported as false, which leads addUser to try an insert.
	 */
	public boolean queryUserById(String user_id) {
		boolean flag = true;
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
		String sql = "select * from " + DBHelper.TABLE_USER + " where user_id=?";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { user_id });
			if (cursor.moveToNext()) {
				flag = true;
			} else {
				flag = false;
			}
			cursor.close();
		} catch (SQLException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			db.close();
		}
		return flag;
	}
	
	public boolean updateUserById(GeekUserRcBean entity) {
		boolean flag = true;
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
		// The id comes last because it fills the where clause.
		Object[] bindArgs = { entity.getName(), entity.getUrl(), entity.getId() };
		String sql = "update " + DBHelper.TABLE_USER + " set user_name=?,user_url=? where user_id=?";
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			db.close();
		}
		return flag;
	}
	
	/**
	 * Returns an empty list for an empty table and null on a SQLException.
	 */
	public List<GeekUserRcBean> queryUserAll() {
		List<GeekUserRcBean> list = new ArrayList<GeekUserRcBean>();
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
		String sql = "select * from " + DBHelper.TABLE_USER + " ";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				GeekUserRcBean entity = new GeekUserRcBean();
				entity.setId(cursor.getString(cursor.getColumnIndex("user_id")));
				entity.setName(cursor.getString(cursor.getColumnIndex("user_name")));
				entity.setUrl(cursor.getString(cursor.getColumnIndex("user_url")));
				list.add(entity);
			}
			cursor.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return null;
	}
	
	/**
	 * Empties the user table, and returns false only if the delete throws.
	 */
	public boolean clearUserAll() {
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();// 获取数据库连接
		Object[] bindArgs = {};
		String sql = "delete from " + DBHelper.TABLE_USER;
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	
}
