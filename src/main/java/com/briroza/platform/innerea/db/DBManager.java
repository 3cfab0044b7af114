/*
 * Stores attendance punch times in a local SQLite database: table gps_log holds day and time, and
 * table gps_log_wy adds an is_inside flag. getInstance shares one instance per database name.
 * Incoming ISO timestamps with T and Z are flattened to "yyyy-MM-dd HH:mm:ss" and split into a
 * 10-character day and the time after position 11. findLogByTime and getLogByDay group gps_log
 * rows around a 06:00 boundary, while mergeLogFroServe combines each calendar day's local rows
 * with server times into an earliest and latest punch. Each reading or writing method overwrites
 * the shared db field with the handle it fetches, and closeDb closes the last one.
 */
package com.briroza.platform.innerea.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.briroza.platform.common.helper.DateListComparator;
import com.briroza.platform.framework.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class DBManager {

    /**
     * Helper built for one database name; getInstance compares its getDatabaseName() with the
     * requested name to decide whether this instance can be reused.
     */
    private final DBHepler dbHeple;

    /**
     * Last database handle fetched; every query, insert or delete method overwrites it before use,
     * and closeDb closes whichever one it holds.
     */
    private SQLiteDatabase db;

    private static DBManager manager;

    /**
     * One instance per database: a call that names another DB_NAME (another signed-in user) opens
     * that database, and later calls with the same name return it unchanged.
     */
    public static DBManager getInstance(Context mContext,String DB_NAME) {
        if (manager == null || !TextUtils.equals(DB_NAME, manager.dbHeple.getDatabaseName())) {
            manager = new DBManager(mContext,DB_NAME);
        }
        return manager;
    }

    /**
     * Only builds the helper; no handle is fetched until a method needs one.
     */
    private DBManager(Context context,String DB_NAME) throws SQLException {
        dbHeple = new DBHepler(context,DB_NAME);
    }

    /**
     * Rebuilds logList in place from server punch strings and local gps_log rows, returning the
     * same list object with at most two "day HH:mm:ss" entries per calendar day, days in
     * DateListComparator order. An exception is printed and the list is returned as it stands,
     * which may be unchanged or partly rebuilt.
     */
    public ArrayList<String> mergeLogFroServe(ArrayList<String> logList) {
        try {
            HashMap<String, ArrayList<String>> cardRecord = null;
            cardRecord = new HashMap<String, ArrayList<String>>();
            ArrayList<String> tlist = null;
            for (String time : logList) {
                // Turns text such as "...T08:30:15.123Z" into "... 08:30:15"; strings lacking T or
                // Z pass unchanged. The split below needs at least 11 characters or it throws.
                if(time.contains("T") && time.contains("Z")) {
                    time = time.replace("T", " ");
                    time = time.replace("Z", "");
                    if(time.contains(".")) {
                        time = time.substring(0, time.lastIndexOf("."));
                    }
                }
                String today = time.substring(0, 10);
                String timeClock = time.substring(11);
                tlist = cardRecord.get(today);
                if (tlist == null)
                    tlist = new ArrayList<String>();
                // Keeps each day's first and most recent distinct time in input order: 08:00,
                // 12:00, 18:00 give [08:00], then [08:00, 12:00], then 12:00 is dropped for
                // [08:00, 18:00]; a repeated time is ignored.
                if (!tlist.contains(timeClock)) {
                    if(tlist.size() >= 2)
                        tlist.remove(tlist.size() - 1);
                    tlist.add(timeClock);
                }
                cardRecord.put(today, tlist);
            }


            db = dbHeple.getReadableDatabase();
            //查询数据
            Cursor cursor = db.rawQuery("select * from gps_log",null);
            ArrayList<String> dbDays = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String day = cursor.getString(cursor.getColumnIndex("day"));
                dbDays.add(day);
            }

            if(!cursor.isClosed()) {
                cursor.close();
            }

            //取serve日志和DB日志中所有的日期
            Set<String> allDays = new HashSet<String>();
            allDays.addAll(cardRecord.keySet());
            allDays.addAll(dbDays);
            //所有日期排序
            ArrayList<String> allDayList = new ArrayList<String>(allDays);
            Collections.sort(allDayList, new DateListComparator());

            //遍历日志
            logList.clear();
            for (String day : allDayList) {
                //先取数据库中的
                Cursor c = db.query("gps_log", null, "day = ? ", new String[]{day}, null, null, "time asc");

                // Null when the server had no punch this day; otherwise it holds one or two times
                // from the grouping above, never more.
                ArrayList<String> service = cardRecord.get(day);
                ArrayList<String> db_array = new ArrayList<String>();
                while (c.moveToNext()) {
                    String time = c.getString(c.getColumnIndex("time"));
                    db_array.add(time);
                }

                if(!c.isClosed()) {
                    c.close();
                }

                // A punch after midnight ends the previous work day but counts to its calendar day
                // here, so a day can hold three local rows: keep the earliest and the latest.
                while (db_array.size() > 2) {
                    db_array.remove(1);
                }
                // No local rows: the one or two server times are copied unchanged.
                if (db_array.isEmpty()) {
                    if(service != null) {
                        for (String time : service) {
                            logList.add(day + " " + time);
                        }
                    }
                } else {
                    if (db_array.size() == 1) {
                        if(service != null && !service.isEmpty()) {
                            // One local and one server time are emitted in time order, e.g. local
                            // 18:00 and server 08:30 give 08:30 then 18:00; equal times yield a
                            // single entry.
                            if (service.size() == 1) {
                                //本地一条,服务器一条
                                Calendar mDB = DateUtils.str2Calendar(db_array.get(0), "HH:mm:ss");
                                Calendar mService = DateUtils.str2Calendar(service.get(0), "HH:mm:ss");
                                //本地时间晚于服务器时间
                                if (mDB.getTimeInMillis() > mService.getTimeInMillis()) {
                                    logList.add(day + " " + service.get(0));//先加服务器
                                    logList.add(day + " " + db_array.get(0));
                                } else if (mDB.getTimeInMillis() == mService.getTimeInMillis()) {
                                    //最后一次打卡时间就是当前时间
                                    logList.add(day + " " + service.get(0));
                                } else {
                                    //当前时间小于第一次打卡时间
                                    logList.add(day + " " + db_array.get(0));
                                    logList.add(day + " " + service.get(0));
                                }
                            } else if (service.size() == 2) {
                                //本地一条,服务器两条
                                Calendar mDB = DateUtils.str2Calendar(db_array.get(0), "HH:mm:ss");
                                // The local time replaces the server end it lies beyond: with
                                // server 08:30 and 18:00, local 07:50 gives 07:50 and 18:00, local
                                // 19:10 gives 08:30 and 19:10, and local 12:00 keeps the server
                                // pair.
                                Calendar mServiceFirst = DateUtils.str2Calendar(service.get(0), "HH:mm:ss");
                                Calendar mServiceLast = DateUtils.str2Calendar(service.get(1), "HH:mm:ss");
                                //本地时间早于第一次打卡时间
                                if (mDB.getTimeInMillis() < mServiceFirst.getTimeInMillis()) {
                                    logList.add(day + " " + db_array.get(0));//先加数据库
                                    logList.add(day + " " + service.get(1));
                                } else if (mDB.getTimeInMillis() > mServiceLast.getTimeInMillis()) {
                                    //本地时间晚于最后一次打卡时间
                                    logList.add(day + " " + service.get(0));
                                    logList.add(day + " " + db_array.get(0));
                                } else {
                                    //当前时间在第一次与第二次之间,上下班点不变
                                    logList.add(day + " " + service.get(0));
                                    logList.add(day + " " + service.get(1));
                                }
                            }
                        } else {
                            // Only a local time exists for this day, so it is emitted alone.
                            logList.add(day + " " + db_array.get(0));
                        }
                    } else if(db_array.size() == 2) {
                        //系统日志中两条记录
                        if(service != null && !service.isEmpty()) {
                            // The server time replaces the local start if earlier, the local end
                            // if later, and is dropped if between them; local 08:00 and 18:00 with
                            // server 07:40 give 07:40 and 18:00.
                            if (service.size() == 1) {
                                Calendar mDBFirst = DateUtils.str2Calendar(db_array.get(0), "HH:mm:ss");
                                Calendar mDBLast = DateUtils.str2Calendar(db_array.get(1), "HH:mm:ss");
                                Calendar mService = DateUtils.str2Calendar(service.get(0), "HH:mm:ss");
                                if(mService.getTimeInMillis() < mDBFirst.getTimeInMillis()) {
                                    //当前时间小于系统时间第一次打卡时间,替换上班点
                                    logList.add(day + " " + service.get(0));
                                    logList.add(day + " " + db_array.get(1));
                                } else if(mService.getTimeInMillis() > mDBLast.getTimeInMillis()) {
                                    logList.add(day + " " + db_array.get(0));
                                    logList.add(day + " " + service.get(0));
                                } else {
                                    logList.add(day + " " + db_array.get(0));
                                    logList.add(day + " " + db_array.get(1));
                                }
                            } else if(service.size() == 2) {
                                Calendar mDBFirst = DateUtils.str2Calendar(db_array.get(0), "HH:mm:ss");
                                Calendar mDBLast = DateUtils.str2Calendar(db_array.get(1), "HH:mm:ss");
                                Calendar mServiceFirst = DateUtils.str2Calendar(service.get(0), "HH:mm:ss");
                                Calendar mServiceLast = DateUtils.str2Calendar(service.get(1), "HH:mm:ss");
                                // The earlier start and later end win: local 08:10/17:50 with
                                // server 08:00/18:20 give 08:00 and 18:20; on a tie the local
                                // start and the server end are used.
                                if(mDBFirst.getTimeInMillis() > mServiceFirst.getTimeInMillis()) {
                                    logList.add(day + " " + service.get(0));
                                } else {
                                    logList.add(day + " " + db_array.get(0));
                                }
                                if(mDBLast.getTimeInMillis() > mServiceLast.getTimeInMillis()) {
                                    logList.add(day + " " + db_array.get(1));
                                } else {
                                    logList.add(day + " " + service.get(1));
                                }
                            }
                        }else {
                            // Two local times and none from the server: both are kept.
                            logList.add(day + " " + db_array.get(0));
                            logList.add(day + " " + db_array.get(1));
                        }
                    }
                }
            }

            return logList;

        }catch (Exception e){
            e.printStackTrace();
        }
        return logList;
    }

    /**
     * Stores one punch in gps_log and returns its row id as an int, -1 if the insert fails. When
     * findLogByTime reports two or more rows for the same period, the second id is deleted first,
     * so the new punch takes its place.
     */
    public int insertGPSLog(String time) {

        if(time.contains("T") && time.contains("Z")) {
            time = time.replace("T", " ");
            time = time.replace("Z", "");
            if(time.contains(".")) {
                time = time.substring(0, time.lastIndexOf("."));
            }
        }

        //查找当前时间之前是否有需要删除的时间
        ArrayList<Integer> idList = findLogByTime(time);

        // findLogByTime queries without ORDER BY, so which row counts as second follows the order
        // SQLite returns; with one row or none nothing is deleted.
        if(idList.size() > 1) {
            int id = idList.get(1);
            deleteLogById(id);
        }

        db = dbHeple.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("day", time.substring(0, 10));
        values.put("time", time.substring(11));

        long sid = db.insert("gps_log", null, values);
        return (int) sid;
    }

    /**
     * Appends one gps_log_wy row with no duplicate check, unlike the map overload below.
     */
    public void insertWYGPSLog(String time, String is_inside) {

        if(time.contains("T") && time.contains("Z")) {
            time = time.replace("T", " ");
            time = time.replace("Z", "");
            if(time.contains(".")) {
                time = time.substring(0, time.lastIndexOf("."));
            }
        }

        db = dbHeple.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("day", time.substring(0, 10));
        values.put("time", time.substring(11));
        values.put("is_inside", is_inside);

        db.insert("gps_log_wy", null, values);
    }

    /**
     * Inserts each key as a punch time with its value as is_inside inside one transaction,
     * skipping day and time pairs already in gps_log_wy. On an exception setTransactionSuccessful
     * is skipped, so endTransaction rolls back every insert of this call.
     */
    public void insertWYGPSLog(HashMap<String, String> times) {

        try {
            db = dbHeple.getWritableDatabase();

            db.beginTransaction();

            Set<String> keys = times.keySet();
            for(String key : keys) {
                String time = key;
                if (time.contains("T") && time.contains("Z")) {
                    time = time.replace("T", " ");
                    time = time.replace("Z", "");
                    if (time.contains(".")) {
                        time = time.substring(0, time.lastIndexOf("."));
                    }
                }

                String today = time.substring(0, 10);
                String timeStr = time.substring(11);
                // Matching uses the normalized day and time, so the T/Z form and fractional
                // seconds play no part.
                if(!findLog(today, timeStr)) {
                    ContentValues values = new ContentValues();
                    values.put("day", time.substring(0, 10));
                    values.put("time", time.substring(11));
                    values.put("is_inside", times.get(key));

                    db.insert("gps_log_wy", null, values);
                }
            }
            db.setTransactionSuccessful();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when gps_log_wy already holds a row with exactly this day and time string.
     */
    private boolean findLog(String day, String timeStr) {
        db = dbHeple.getReadableDatabase();
        Cursor c = db.query("gps_log_wy", null, "day = ? and time = ?", new String[]{day, timeStr}, null, null, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    /**
     * Returns _id values of gps_log rows from today or the previous day, chosen by the 06:00
     * boundary; rows stamped before 06:00 are never returned.
     */
    public ArrayList<Integer> findLogByTime(String timeStr) {
        db = dbHeple.getReadableDatabase();
        String today = timeStr.substring(0, 10);
        String time = timeStr.substring(11);

        Calendar cDay = DateUtils.str2Calendar(today, "yyyy-MM-dd");
        Calendar cTime = DateUtils.str2Calendar(time, "HH:mm:ss");

        // Calendar carries the step back across month and year ends, so the day before the first
        // of a month is the prior month's last day.
        cDay.add(Calendar.DAY_OF_YEAR, -1);
        String preDay = DateUtils.date2Str(cDay, "yyyy-MM-dd");

        //当前日期,及前一天, 结合time做判断来取最近
        Cursor c = db.query("gps_log", null, "day = ? or day = ?", new String[]{today, preDay}, null, null, null);

        ArrayList<String> list = new ArrayList<String>();
        ArrayList<Integer> idList = new ArrayList<Integer>();

        while (c.moveToNext()) {
            int _id = c.getInt(c.getColumnIndex("_id"));
            String day = c.getString(c.getColumnIndex("day"));
            String time_db = c.getString(c.getColumnIndex("time"));
            Calendar tTime = DateUtils.str2Calendar(time_db, "HH:mm:ss");
            // For 02:30, rows at 08:00 and 18:00 on the previous day are listed and a row at 01:00
            // is not; for 09:00, only today's rows from 06:00 on are listed.
            if(cTime.get(Calendar.HOUR_OF_DAY) >= 6) {
                if(day.equals(today)) {
                    if(tTime.get(Calendar.HOUR_OF_DAY) >= 6) {
                        list.add(day);
                        idList.add(_id);
                    }
                }
            } else {
                if(tTime.get(Calendar.HOUR_OF_DAY) >= 6) {
                    list.add(day);
                    idList.add(_id);
                }
            }
        }

        if(c != null) {
            c.close();
        }

        return idList;
    }

    /**
     * Returns one work day as "day time" strings: today's rows from 06:00 on plus the next day's
     * rows before 06:00, so 23:50 today and 01:30 tomorrow count while 05:00 today and 07:00
     * tomorrow do not. Without ORDER BY, order follows what SQLite returns.
     */
    public ArrayList<String> getLogByDay(String today) {
        db = dbHeple.getReadableDatabase();

        Calendar cDay = DateUtils.str2Calendar(today, "yyyy-MM-dd");
        cDay.add(Calendar.DAY_OF_YEAR, 1);
        String nextDay = DateUtils.date2Str(cDay, "yyyy-MM-dd");
        //当前日期,及后一天, 结合time做判断来取最近
        Cursor c = db.query("gps_log", null, "day = ? or day = ?", new String[]{today, nextDay}, null, null, null);
        ArrayList<String> list = new ArrayList<String>();
        while (c.moveToNext()) {
            String day = c.getString(c.getColumnIndex("day"));
            String time_db = c.getString(c.getColumnIndex("time"));
            //当前天的日志6点之前的不统计
            if(day.equals(today)) {
                Calendar cTime = DateUtils.str2Calendar(time_db, "HH:mm:ss");
                if(cTime.get(Calendar.HOUR_OF_DAY) < 6L) {
                    continue;
                }
            }

            //后一天大于6点的就不统计了
            if(day.equals(nextDay)) {
                Calendar cTime = DateUtils.str2Calendar(time_db, "HH:mm:ss");
                if(cTime.get(Calendar.HOUR_OF_DAY) >= 6L) {
                    continue;
                }
            }
            list.add(day + " " + time_db);
        }

        if(c != null) {
            c.close();
        }

        return list;
    }

    /**
     * Returns one day's gps_log_wy rows ordered by time, keyed "day time" with is_inside as value.
     * Rows sharing day and time collapse into one key that keeps its first position and the last
     * row's value; on an exception the entries read so far are returned.
     */
    public LinkedHashMap<String, String> getWYLogByDay(String today) {
        LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
        try {

            db = dbHeple.getReadableDatabase();
            Cursor c = db.query("gps_log_wy", null, "day = ? ", new String[]{today}, null, null, "time");
            while (c.moveToNext()) {
                String day = c.getString(c.getColumnIndex("day"));
                String time_db = c.getString(c.getColumnIndex("time"));
                String is_inside = c.getString(c.getColumnIndex("is_inside"));

                list.put(day + " " + time_db, is_inside);
            }

            if(!c.isClosed()) {
                c.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * 获取当天日志
     */
    public ArrayList<String> getWYLogByDay2(String today) {
        ArrayList<String> list = new ArrayList<String>();
        try {

            db = dbHeple.getReadableDatabase();
            Cursor c = db.query("gps_log_wy", null, "day = ? ", new String[]{today}, null, null, "time");
            while (c.moveToNext()) {
                String day = c.getString(c.getColumnIndex("day"));
                String time_db = c.getString(c.getColumnIndex("time"));

                list.add(day + " " + time_db);
            }

            if(!c.isClosed()) {
                c.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * An id with no matching row deletes nothing.
     */
    public void deleteLogById(int id) {
        db = dbHeple.getReadableDatabase();
        db.delete("gps_log", "_id=?", new String[]{id+""});

    }

    /**
     * Compares against the device's current date in its default time zone; only gps_log is
     * trimmed, gps_log_wy is untouched.
     */
    public void deleteAllLogsWithoutToday() {
        db = dbHeple.getReadableDatabase();
        Calendar cDay = Calendar.getInstance();
        String today = DateUtils.date2Str(cDay, "yyyy-MM-dd");
        db.delete("gps_log", "day != ? ", new String[]{today});
    }

    /**
     * Empties gps_log only; gps_log_wy is cleared separately by deleteAllWYLogs.
     */
    public void deleteAllLogs() {
        db = dbHeple.getReadableDatabase();
        db.delete("gps_log", null, null);
    }

    public void deleteAllWYLogs() {
        db = dbHeple.getReadableDatabase();
        db.delete("gps_log_wy", null, null);
    }

    /**
     * Closes the handle last stored in db, then the helper, printing any exception; manager is not
     * cleared, so getInstance keeps returning this instance.
     */
    public void closeDb(){
        try {
            if(db != null){
                db.close();
            }

            if(dbHeple != null){
                dbHeple.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
