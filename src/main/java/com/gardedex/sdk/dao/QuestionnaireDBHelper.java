/*
 * Keeps questionnaire configuration rows in one SQLite table, opened through SQLiteOpenHelper and
 * shared as a single process-wide instance. Rows are looked up, updated and deleted by their
 * questionnaire_id text; the autoincrement _id is never read. Batch inserts and batch updates each
 * run in one transaction, while single-field updates and deletes run on their own. Failures inside
 * a query or write are caught and printed, so callers get default or partial results instead of an
 * exception.
 */
package com.gardedex.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供对数据库的操作，创建表，对表的增删改查等。
 * 插入数据或替换数据时以原子性处理。
 */
public class QuestionnaireDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "QuestionnaireDBHelper";

    /**
     * Name of the database file and the schema version handed to SQLiteOpenHelper; raising the
     * version makes the helper call onUpgrade with the old value on the next open.
     */
    private static final String DATABASE_NAME = "questionsdk.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Created lazily and only inside the synchronized getInstance, so every caller shares one
     * helper and one connection pool.
     */
    private static QuestionnaireDBHelper sSingleton;

    private interface Tables {
        // 配置数据
        String TABLE_QUESTIONNAIRE = "questionnaire";
    }

    /**
     * The column holding questionnaire_id carries no UNIQUE constraint, so nothing in the schema
     * stops two rows sharing an id.
     */
    private interface QuestionnaireColumns {
        // 配置id
        String COLUMN_ID = "_id";
        // 问卷ID
        String QUESTIONNAIRE_ID = "questionnaire_id";
        // 类型
        String DATA_TYPE = "type";
        // 标题
        String DATA_TITLE = "title";
        // 跳转地址
        String DATA_URL = "url";
        // 最大分数
        String MAX_SCORE = "max_score";
        // 最大分数提示内容
        String MAX_DESC = "max_desc";
        // 最小分数提示内容
        String MIN_DESC = "min_desc";
        // 成功提示
        String SUCCESS_TIP = "success_tip";
        // 失败提示
        String FAIL_TIP = "fail_tip";
        // 触发条件
        String TRIGGER_CONDITION = "trigger_cond";
        // 最大显示次数
        String MAX_SHOW = "max_show";
        // 显示次数
        String SHOW_COUNT = "show_count";
        // 显示时间戳
        String SHOW_TIMESTAMP = "show_timestamp";
    }

    /**
     * create table SQL语句
     */
    private static final String CREATE_QUESTIONNAIRE_TABLE = "CREATE TABLE "
            + Tables.TABLE_QUESTIONNAIRE + "("
            + QuestionnaireColumns.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + QuestionnaireColumns.QUESTIONNAIRE_ID + " TEXT,"
            + QuestionnaireColumns.DATA_TYPE + " INTEGER,"
            + QuestionnaireColumns.DATA_TITLE + " TEXT,"
            + QuestionnaireColumns.DATA_URL + " TEXT,"
            + QuestionnaireColumns.MAX_SCORE + " INTEGER,"
            + QuestionnaireColumns.MAX_DESC + " TEXT,"
            + QuestionnaireColumns.MIN_DESC + " TEXT,"
            + QuestionnaireColumns.SUCCESS_TIP + " TEXT,"
            + QuestionnaireColumns.FAIL_TIP + " TEXT,"
            + QuestionnaireColumns.TRIGGER_CONDITION + " TEXT,"
            + QuestionnaireColumns.MAX_SHOW + " INTEGER,"
            + QuestionnaireColumns.SHOW_COUNT + " INTEGER,"
            + QuestionnaireColumns.SHOW_TIMESTAMP + " INTEGER)";

    /**
     * Uses the application context so the long-lived singleton does not keep a shorter-lived
     * Activity context alive.
     */
    public static synchronized QuestionnaireDBHelper getInstance(final Context context) {
        if (QuestionnaireDBHelper.sSingleton == null) {
            QuestionnaireDBHelper.sSingleton = new QuestionnaireDBHelper(context.getApplicationContext());
        }
        return QuestionnaireDBHelper.sSingleton;
    }

    private QuestionnaireDBHelper(final Context context) {
        // The database file is not opened here; SQLiteOpenHelper opens it, and runs onCreate or
        // onUpgrade, on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        setupTables(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.d(TAG, "onUpgrade: ");
        // Only a schema older than version 1 is rebuilt; an upgrade starting from version 1 or
        // later leaves the table and its rows as they are.
        if (oldVersion < 1) {
            Log.w(TAG, "Detected schema version '" + oldVersion + "'. " +
                    "Index needs to be rebuilt for schema version '" + newVersion + "'.");
            dropTables(db);
            setupTables(db);
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // A downgrade drops and recreates the table empty, so stored show counts and timestamps
        // are lost.
        Log.w(TAG, "Detected schema version '" + oldVersion + "'. " +
                "Index needs to be rebuilt for schema version '" + newVersion + "'.");
        dropTables(db);
        setupTables(db);
    }

    private void setupTables(final SQLiteDatabase db) {
        Log.d(TAG, "setupTables");
        db.execSQL(CREATE_QUESTIONNAIRE_TABLE);
    }

    void dropTables(final SQLiteDatabase db) {
        Log.d(TAG, "dropTables");
        // IF EXISTS keeps the statement from failing when the table is already absent.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_QUESTIONNAIRE);
    }

    /**
     * Always returns a new object; when no row matches, its fields keep their defaults. When
     * several rows share the id, each pass of the loop overwrites the fields, so the last row the
     * cursor returns wins. questionnaire_id and trigger_cond are not in the projection, so they
     * are never filled here.
     */
    public QuestionClientData getQuestionnaireData(String id){
        QuestionClientData clientData = new QuestionClientData();
        // The order of this array fixes the cursor indices 0 to 10 read below; reordering it
        // without changing the getters would put values in the wrong fields.
        String[] projection = {
                QuestionnaireColumns.DATA_TYPE,
                QuestionnaireColumns.DATA_TITLE,
                QuestionnaireColumns.DATA_URL,
                QuestionnaireColumns.MAX_SCORE,
                QuestionnaireColumns.MAX_DESC,
                QuestionnaireColumns.MIN_DESC,
                QuestionnaireColumns.SUCCESS_TIP,
                QuestionnaireColumns.FAIL_TIP,
                QuestionnaireColumns.MAX_SHOW,
                QuestionnaireColumns.SHOW_COUNT,
                QuestionnaireColumns.SHOW_TIMESTAMP
        };
        // The id is bound as a selection argument rather than pasted into the SQL text.
        String selection = QuestionnaireColumns.QUESTIONNAIRE_ID + "=?";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Tables.TABLE_QUESTIONNAIRE, projection, selection,
                    new String[]{id}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                clientData.setType(cursor.getInt(0));
                clientData.setTitle(cursor.getString(1));
                clientData.setUrl(cursor.getString(2));
                clientData.setMaxScore(cursor.getInt(3));
                clientData.setMaxDesc(cursor.getString(4));
                clientData.setMinDesc(cursor.getString(5));
                clientData.setSuccessTip(cursor.getString(6));
                clientData.setFailTip(cursor.getString(7));
                clientData.setMaxShow(cursor.getInt(8));
                clientData.setShowCount(cursor.getInt(9));
                // The timestamp is read with getLong because it is stored as a 64-bit INTEGER;
                // getInt would truncate millisecond values.
                clientData.setShowTimestamp(cursor.getLong(10));
            }

            Log.d(TAG, "getQuestionnaireData, clientData: " + clientData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return clientData;
    }

    /**
     * Each element becomes a new row, even if its questionnaire_id is already stored. db.insert
     * reports a failed row by returning -1 rather than throwing, so such a row neither stops the
     * loop nor rolls back the others. An empty list commits nothing; a null list throws inside the
     * try and ends with a rollback.
     */
    public void insertQuestionnaireData(List<QuestionClientData> clientDataList){
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction(); // 手动设置开始事务
        try {
            for (QuestionClientData clientData : clientDataList){
                ContentValues values = new ContentValues();
                values.put(QuestionnaireColumns.QUESTIONNAIRE_ID, clientData.getQuestionnaireId());
                values.put(QuestionnaireColumns.DATA_TYPE, clientData.getType());
                values.put(QuestionnaireColumns.DATA_TITLE, clientData.getTitle());
                values.put(QuestionnaireColumns.DATA_URL, clientData.getUrl());
                values.put(QuestionnaireColumns.MAX_SCORE, clientData.getMaxScore());
                values.put(QuestionnaireColumns.MAX_DESC, clientData.getMaxDesc());
                values.put(QuestionnaireColumns.MIN_DESC, clientData.getMinDesc());
                values.put(QuestionnaireColumns.SUCCESS_TIP, clientData.getSuccessTip());
                values.put(QuestionnaireColumns.FAIL_TIP, clientData.getFailTip());
                values.put(QuestionnaireColumns.TRIGGER_CONDITION, clientData.getTriggerCond());
                values.put(QuestionnaireColumns.MAX_SHOW, clientData.getMaxShow());
                values.put(QuestionnaireColumns.SHOW_COUNT, clientData.getShowCount());
                values.put(QuestionnaireColumns.SHOW_TIMESTAMP, clientData.getShowTimestamp());
                // MAX_SHOW is the null-column hack, used only if values were empty, which cannot
                // happen here since every key is put.
                db.insert(Tables.TABLE_QUESTIONNAIRE, QuestionnaireColumns.MAX_SHOW, values);
            }
            // Reached only if the whole loop finishes; any exception skips it, and endTransaction
            // then rolls back every insert from this call.
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }
    }

    /**
     * Returns one entry per row with no ORDER BY, so duplicates are kept and order is whatever
     * SQLite yields; an error gives the entries read so far.
     */
    public List<String> getAllQuestionnaireIds(){
        List<String> allIds = new ArrayList<>();
        String[] projection = {
                QuestionnaireColumns.QUESTIONNAIRE_ID
        };

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Tables.TABLE_QUESTIONNAIRE, projection,
                    null, null, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                allIds.add(cursor.getString(0));
            }

            Log.d(TAG, "getAllQuestionnaireIds, allIds: " + allIds);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return allIds;
    }

    /**
     * Every row whose questionnaire_id matches is overwritten; an id with no stored row updates
     * nothing and is not inserted. questionnaire_id itself is never changed. All updates commit
     * together or none do if an exception escapes the loop.
     */
    public void updateQuestionnaireData(List<QuestionClientData> clientDataList){
        String selection = QuestionnaireColumns.QUESTIONNAIRE_ID + "=?";

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction(); // 手动设置开始事务
        try {
            for (QuestionClientData clientData : clientDataList){
                ContentValues values = new ContentValues();
                values.put(QuestionnaireColumns.DATA_TYPE, clientData.getType());
                values.put(QuestionnaireColumns.DATA_TITLE, clientData.getTitle());
                values.put(QuestionnaireColumns.DATA_URL, clientData.getUrl());
                values.put(QuestionnaireColumns.MAX_SCORE, clientData.getMaxScore());
                values.put(QuestionnaireColumns.MAX_DESC, clientData.getMaxDesc());
                values.put(QuestionnaireColumns.MIN_DESC, clientData.getMinDesc());
                values.put(QuestionnaireColumns.SUCCESS_TIP, clientData.getSuccessTip());
                values.put(QuestionnaireColumns.FAIL_TIP, clientData.getFailTip());
                values.put(QuestionnaireColumns.TRIGGER_CONDITION, clientData.getTriggerCond());
                values.put(QuestionnaireColumns.MAX_SHOW, clientData.getMaxShow());
                values.put(QuestionnaireColumns.SHOW_COUNT, clientData.getShowCount());
                values.put(QuestionnaireColumns.SHOW_TIMESTAMP, clientData.getShowTimestamp());
                db.update(Tables.TABLE_QUESTIONNAIRE, values, selection,
                        new String[]{clientData.getQuestionnaireId()});
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }
    }

    /**
     * Writes the given value as is rather than incrementing it, so the caller must pass the new
     * total; it is not part of any transaction.
     */
    public void updateShowCount(String questionnaireId, int showCount){
        Log.d(TAG, "updateShowCount, count: " + showCount);
        String selection = QuestionnaireColumns.QUESTIONNAIRE_ID + "=?";

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(QuestionnaireColumns.SHOW_COUNT, showCount);
            db.update(Tables.TABLE_QUESTIONNAIRE, values, selection,
                    new String[]{questionnaireId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites show_timestamp on every row with the matching id.
     */
    public void updateShowTimestamp(String questionnaireId, long timestamp){
        String selection = QuestionnaireColumns.QUESTIONNAIRE_ID + "=?";

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(QuestionnaireColumns.SHOW_TIMESTAMP, timestamp);
            db.update(Tables.TABLE_QUESTIONNAIRE, values, selection,
                    new String[]{questionnaireId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row carrying this id, duplicates included; deleting an id that is not stored
     * is a no-op.
     */
    public void deleteQuestionnaireData(String questionnaireId){
        String selection = QuestionnaireColumns.QUESTIONNAIRE_ID + "=?";

        SQLiteDatabase db = getWritableDatabase();

        try {
            db.delete(Tables.TABLE_QUESTIONNAIRE, selection, new String[]{questionnaireId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
