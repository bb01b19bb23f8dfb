/*
 * Stores ad-task records in a SQLite database and offers static helpers to insert, update, query
 * and delete them. Each helper gets a fresh handle from getSQLiteDatabase, runs one statement with
 * bound arguments, and closes the cursor and handle in finally, so no connection is kept between
 * calls. Three tables are used: ad_task, holding one task per package name; task_record, pairing a
 * package with a platform; and uninstall, holding package names recorded as uninstalled. Most
 * helpers are static synchronized and so run one at a time on the class, but getListenerTasks,
 * getNotCompleteTasks, deleteOldTask and getTasks are not. SQLException is caught and printed, so
 * callers get null, false, an empty result or no change instead.
 */
package com.lannonor.kandian.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.lannonor.kandian.model.AdTaskItem;
import com.lannonor.kandian.model.TaskRecordInfo;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.DLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 任务本地数据库相关操作
 */
public class TaskDBUtils {

	/**
	 * Opens the database file under Constants.DB_PATH when external storage is mounted, and
	 * otherwise uses DBTaskOpenHelper; the caller owns the returned handle and must close it.
	 */
	public static SQLiteDatabase getSQLiteDatabase(Context context){
		SQLiteDatabase db;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// openOrCreateDatabase does not create missing parent directories, so the folder is
			// made first.
			if(!new File(Constants.DB_PATH).exists()){
				new File(Constants.DB_PATH).mkdirs();
			}
			// The file name is appended directly to DB_PATH, so that path must end with a
			// separator.
			db = SQLiteDatabase.openOrCreateDatabase(Constants.DB_PATH + "cpd_task.db", null);
			// The database user_version acts as a schema marker. Any value other than 6 (a new
			// file reads 0) runs the create-if-missing statements and the column additions.
			// setVersion(6) then makes later opens skip this block.
			if (db.getVersion() != 6) {
				//任务安装包名和广告渠道平台名称关联表
				db.execSQL("create table if not exists task_record " +
						"(packagename TEXT,platform TEXT)");
				//创建普通广告任务表
				db.execSQL("create table if not exists ad_task (userId TEXT,name TEXT,packagename TEXT," +
						"taskTime LONG,finishTime LONG,state INTEGER,tips TEXT,installTime LONG,adType INTEGER," +
						"startTime LONG)");
				//创建应用卸载包名表
				db.execSQL("create table if not exists uninstall (packagename TEXT)");
				// ADD COLUMN throws when the column already exists, as in a file that already has
				// price, so each ALTER has its own try and one failure does not skip the rest.
				// Their order matters: price, icon and url land at positions 10, 11 and 12 after
				// the ten created columns, and later reads use those indexes.
				try {
					db.execSQL("ALTER TABLE ad_task ADD COLUMN price TEXT");
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					db.execSQL("ALTER TABLE ad_task ADD COLUMN icon TEXT");
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					db.execSQL("ALTER TABLE ad_task ADD COLUMN url TEXT");
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					db.execSQL("ALTER TABLE ad_task ADD COLUMN ad_channel TEXT");
				}catch (SQLException e){
					e.printStackTrace();
				}
				// This is reached only if every create statement succeeded; otherwise the
				// exception leaves the version unchanged and the next open retries.
				db.setVersion(6);
			}
		}
		else{
			// Without mounted storage the table layout comes from DBTaskOpenHelper, not from the
			// statements above.
			db = new DBTaskOpenHelper(context).getWritableDatabase();
		}
		return db;
	}
	/**
	 * 添加任务记录
	 * @param task
	 */
	public static synchronized void addTask(Context context, AdTaskItem task){
		DLog.d("TaskDBUtils", "addTask: " + task.name);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);

			Object[] value;
			// Looks for an existing row with this package name to choose between update and
			// insert, so this method never adds a second row for a package that already has one.
			cursor = db.rawQuery("select * from ad_task where packagename = ?", 
					new String[] {task.packageName});
			if(cursor != null && cursor.getCount() > 0){
				// The array order must match the placeholders: thirteen SET values first, then
				// packageName for the WHERE clause. userId is filled from task.taskId.
				value = new Object[]{task.taskId, task.name, task.taskTime, task.finishTime, task.state, task.tips, task.installTime,
						task.adType, task.startTime, task.price, task.icon, task.downloadUrl, task.ad_channel,task.packageName};
				db.execSQL("update ad_task set userId=?,name=?,taskTime=?,finishTime=?,state=?,tips=?,installTime=?," +
						"adType=?,startTime=? ,price=? ,icon=? ,url=? ,ad_channel=? where packagename=?", value);
			} else {
				// Insert values follow the column list, with packageName in third place.
				value = new Object[]{task.taskId, task.name, task.packageName, task.taskTime, task.finishTime, task.state, task.tips, task.installTime,
						task.adType, task.startTime, task.price, task.icon, task.downloadUrl, task.ad_channel};
				db.execSQL("insert into ad_task (userId,name,packagename,taskTime,finishTime,state,tips,installTime," +
						"adType,startTime,price,icon,url,ad_channel) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", value);
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
	}
	/**
	 * 更新任务记录
	 * @param task
	 */
	public static synchronized void updateTask(Context context, AdTaskItem task){
		DLog.d("TaskDBUtils", "updateTask: " + task.name);
		SQLiteDatabase db = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);

			// Only finishTime, state and adType change, and the other fields of task are ignored.
			// Every row with this package name is updated.
			Object[] value = new Object[]{task.finishTime, task.state, task.adType, task.packageName};
            db.execSQL("update ad_task set finishTime=?,state=?,adType=? where packagename=?", value);
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(db != null){
				db.close();
			}
		}
	}

	/***
	 * 更新任务安装时间
	 * @param context
	 * @param packageName 包名
	 * @param installTime 安装时间
	 */
	public static synchronized void updateInstallTime(Context context,String packageName,long installTime){
		DLog.d("TaskDBUtils", "updateInstallTime: " + packageName);
		SQLiteDatabase db = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);

			// Bound as a long; deleteOldTask later compares this value against its three-day
			// cutoff.
			Object[] value = new Object[]{installTime,packageName};
			db.execSQL("update ad_task set installTime=? where packagename=?", value);
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(db != null){
				db.close();
			}
		}
	}

	/***
	 * 更新任务状态
	 * @param packageName 任务包名
	 * @param state       任务状态
	 */
	public static synchronized void updateTaskState(Context context, String packageName, int state, String price){
		DLog.d("TaskDBUtils", "updateTaskState: " + packageName + "_state=" + state);
		SQLiteDatabase db = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);

			// price is overwritten along with state, and a null price is bound as SQL NULL.
			Object[] value = new Object[]{state, price, packageName};
			db.execSQL("update ad_task set state=? ,price=? where packagename=?", value);
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(db != null){
				db.close();
			}
		}
	}
	/***
	 * 更新任务名称
	 * @param packageName 任务包名
	 * @param name        任务名称
	 */
	public static synchronized void updateTaskName(Context context, String packageName, String name){
		DLog.d("TaskDBUtils", "updateTaskName: " + packageName + "_name=" + name);
		SQLiteDatabase db = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);

			Object[] value = new Object[]{name, packageName};
			db.execSQL("update ad_task set name=? where packagename=?", value);
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(db != null){
				db.close();
			}
		}
	}
	/***
	 * 更新任务状态
	 * @param userId 任务id
	 * @param state       任务状态
	 */
	public static synchronized void updateTaskStateById(Context context, String userId, int state){
		DLog.d("TaskDBUtils", "updateTaskStateById: " + userId + "_state=" + state);
		SQLiteDatabase db = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);

			Object[] value = new Object[]{state, userId};
			// Matches on the userId column, which addTask fills from task.taskId, so this targets
			// tasks by id instead of by package.
			db.execSQL("update ad_task set state=? where userId=?", value);
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(db != null){
				db.close();
			}
		}
	}
	/**
	 * 查询任务记录
	 * @return
	 */
	public static synchronized AdTaskItem getTask(Context context, String packageName){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
								
			// select * depends on the column order built in getSQLiteDatabase (userId, name,
			// packagename, ..., price, icon); only ad_channel is read by name.
			cursor = db.rawQuery("select * from ad_task where packagename = ?", 
					new String[] {packageName});
			if(cursor != null && cursor.getCount() > 0){
				// Only the first matching row is mapped.
				cursor.moveToFirst();
				AdTaskItem task = new AdTaskItem();
				task.taskId = cursor.getString(0);
				task.name = cursor.getString(1);
				task.packageName = cursor.getString(2);
				task.taskTime = cursor.getLong(3);
				task.finishTime = cursor.getLong(4);
				task.state = cursor.getInt(5);
				task.tips = cursor.getString(6);
				task.installTime = cursor.getLong(7);
				task.adType = cursor.getInt(8);
				task.startTime = cursor.getLong(9);
				task.price = cursor.getString(10);
				task.icon = cursor.getString(11);
				task.ad_channel = cursor.getString(cursor.getColumnIndex("ad_channel"));
				return task;
			}
			else{
				// null is returned both when no row matches and, after the catch, on SQLException;
				// finally closes the cursor and handle before either return.
				return null;
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return null;
	}
	/**
	 * 是否有任务特定任务
	 * @return
	 */
	public static synchronized boolean hasTask(Context context, String packageName){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
								
			cursor = db.rawQuery("select * from ad_task where packagename = ?", 
					new String[] {packageName});
			// Any count of one or more means true; no rows or an SQLException gives false.
			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return false;
	}
	/***
	 * 删除任务
	 * @param packageName
	 */
	public static synchronized void deleteTask(Context context, String packageName){
		SQLiteDatabase db = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
			// Removes every row with this package name.
			db.execSQL("delete from ad_task where packagename=?", new Object[] {packageName});
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(db != null){
				db.close();
			}
		}
	}
	/***
	 * 新增待删除的已经卸载的安装包
	 * @param context
	 * @param packageName
	 */
	public static synchronized void addUninstallPackage(Context context, String packageName){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
								
			cursor = db.rawQuery("select * from uninstall where packagename = ?", 
					new String[] {packageName});
			// Inserts only when no row exists, so each package appears once in the uninstall
			// table.
			if(cursor ==  null || cursor.getCount() == 0){
				db.execSQL("insert into uninstall (packagename) values(?)", new Object[] {packageName});
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
	}
	/***
	 * 获取待删除的已经卸载的安装包列表
	 * @param context
	 * @return
	 */
	public static synchronized ArrayList<String> getUninstallPackageList(Context context){
		ArrayList<String> packageList = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
								
			cursor = db.rawQuery("select * from uninstall", null);
			if(cursor != null && cursor.getCount() > 0){
				while(cursor.moveToNext()){
					// The uninstall table has a single column, so index 0 is packagename.
					packageList.add(cursor.getString(0));
				}
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return packageList;
	}
	/***
	 * 删除待删除的安装包名
	 * @param context
	 * @param packageName
	 */
	public static synchronized void deleteUninstallPackage(Context context, String packageName){
		SQLiteDatabase db = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
			db.execSQL("delete from uninstall where packagename=?", new Object[] {packageName});
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(db != null){
				db.close();
			}
		}
	}
	/***
	 * 获取状态为 6 的任务包名列表
	 * @param context
	 * @return
	 */
	public static synchronized ArrayList<String> getInvisibleTaskPackageName(Context context){
		ArrayList<String> packageList = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
								
			// Only packagename is selected, so index 0 is that column.
			cursor = db.rawQuery("select packagename from ad_task where state in(6)", null);
			if(cursor != null && cursor.getCount() > 0){
				while(cursor.moveToNext()){
					packageList.add(cursor.getString(0));
				}
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return packageList;
	}
	/**
	 * 获取任务
	 * adBroadcastState 为 10 时查询状态 10 的任务, 否则查询状态 3、5 的任务
	 * @return
	 */
	public static HashMap<String, AdTaskItem> getListenerTasks(Context context, int adBroadcastState){
		HashMap<String, AdTaskItem> taskMap = new HashMap<>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			// The state filter depends on the argument: it is state 10 when adBroadcastState
			// equals AdTaskItem.taskGet, and states 3 and 5 otherwise.
			if(adBroadcastState == AdTaskItem.taskGet){
				DLog.d("TaskOpenDBUtils", ".......................");
				db = TaskDBUtils.getSQLiteDatabase(context);
				cursor = db.rawQuery("select * from ad_task where state in(10)", null);
			}else {
				DLog.d("TaskDBUtils", "...........................");
				db = TaskDBUtils.getSQLiteDatabase(context);
				cursor = db.rawQuery("select * from ad_task where state in(3,5)",null);
			}
			DLog.d("task request", cursor.getCount());
			if(cursor != null && cursor.getCount() > 0){
				while(cursor.moveToNext()){
					AdTaskItem task = new AdTaskItem();
					task.taskId = cursor.getString(0);
					task.name = cursor.getString(1);
					task.packageName = cursor.getString(2);
					task.taskTime = cursor.getLong(3);
					task.finishTime = cursor.getLong(4);
					task.state = cursor.getInt(5);
					task.tips = cursor.getString(6);
					task.installTime = cursor.getLong(7);
					task.adType = cursor.getInt(8);
					task.startTime = cursor.getLong(9);
					task.price = cursor.getString(10);
					task.icon = cursor.getString(11);
					task.ad_channel = cursor.getString(cursor.getColumnIndex("ad_channel"));
					// The map is keyed by package name, so a later row with the same package
					// replaces an earlier one.
					taskMap.put(task.packageName, task);
				}
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return taskMap;
	}
	/**
	 * 获取任务
	 * @return
	 */
	public static List<TaskRecordInfo> getNotCompleteTasks(Context context){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Stays null when no rows match, so callers get null rather than an empty list. When rows
		// match but none has a download url, an empty list is returned.
		List<TaskRecordInfo> infoList = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
								
			cursor = db.rawQuery("select * from ad_task where state in(3,5)", null);
			if(cursor != null && cursor.getCount() > 0){
				infoList = new ArrayList<TaskRecordInfo>();
				while(cursor.moveToNext()){
					TaskRecordInfo taskRecord= new TaskRecordInfo();
					taskRecord.name = cursor.getString(1);
					taskRecord.icon = cursor.getString(11);
					taskRecord.income = cursor.getString(10);
					taskRecord.detail = cursor.getString(6);
					taskRecord.id = cursor.getString(0);
					taskRecord.packageName = cursor.getString(2);
					// Column 12 is url, added by the third ALTER in getSQLiteDatabase.
					taskRecord.downloadUrl = cursor.getString(12);
					taskRecord.notComplete = true;
					// Rows with a null or empty url are left out.
					if(!TextUtils.isEmpty(taskRecord.downloadUrl))
						infoList.add(taskRecord);
				}
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return infoList;
	}
	/***
	 * 删除安装时间早于三天前的任务
	 */
	public static void deleteOldTask(Context context){
		SQLiteDatabase db = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
			// 259,200,000 ms is 3 × 24 × 3,600,000, which is three days. For example, now =
			// 1,000,000,000,000 gives a cutoff of 999,740,800,000. A row with installTime 0 also
			// falls below the cutoff and is deleted, while a NULL installTime never compares as
			// less.
			long threeDayTimeLong = System.currentTimeMillis() - 259200000L;
			db.execSQL("delete from ad_task where installTime<?", new Object[] {threeDayTimeLong});
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(db != null){
				db.close();
			}
		}
	}
	/**
	 * 获取所有的任务
	 * @param context
	 */
	public static void getTasks(Context context){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
								
			// Logs the name and package of every row and returns nothing.
			cursor = db.rawQuery("select * from ad_task", null);
			if(cursor != null && cursor.getCount() > 0){
				while(cursor.moveToNext()){
					DLog.d("TaskDBUtils", cursor.getString(1) + "_" + cursor.getString(2));
				}
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
	}
	/**
	 * 是否有任务特定任务
	 * @return
	 */
	public static synchronized boolean hasTask(Context context, String packageName, String platform){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
								
			// Checks task_record, not ad_task, and both the package and the platform must match.
			cursor = db.rawQuery("select * from task_record where packagename = ? and platform = ?",
					new String[] {packageName, platform});
			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return false;
	}
	/**
	 * 添加任务记录
	 * @param packageName
	 */
	public static synchronized void addTask(Context context, String packageName, String platform){
		DLog.d("TaskDBUtils", "addTask: " + packageName  + "_" + platform);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = TaskDBUtils.getSQLiteDatabase(context);
								
			cursor = db.rawQuery("select * from task_record where packagename = ? and platform = ?",
					new String[] {packageName, platform});
			// Inserts only when the pair is absent, so each package-platform pair is stored once.
			if(cursor ==  null || cursor.getCount() == 0){
				db.execSQL("insert into task_record (packagename,platform) values(?,?)",
						new Object[] {packageName, platform});
			}
		} catch(SQLException e){
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
	}
}
