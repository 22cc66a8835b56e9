package com.yy.appbase.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.IQueueTaskExecutor;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps beans of one class in the app's SQLite database: one table per bean class, named after it,
 * each row the bean as JSON under an autoincrement id. The work of all boxes runs off the main
 * thread, one task at a time in the order it was asked for, so getAll after addItem sees the added
 * row.
 */
public class MyBox<T extends BaseDBBean> {

    private static final String TAG = "MyBox";
    private static final String DB_NAME = "appbase_box.db";

    /**
     * One queue shared by every box, so the tasks of all tables run one after another in the order
     * asked.
     */
    private static final IQueueTaskExecutor sQueue = YYTaskExecutor.createAQueueExcuter();

    private final Class<? extends T> mBeanClass;
    private final String mTable;
    private final Gson mGson = new Gson();

    public interface IGetItemsCallBack<T> {
        /**
         * Called on the store's background thread with every row, oldest first.
         */
        void onLoaded(List<T> items);
    }

    public MyBox(Class<? extends T> beanClass) {
        mBeanClass = beanClass;
        // Renaming the bean class moves its rows to a new, empty table.
        mTable = beanClass.getSimpleName();
    }

    /**
     * Opens the application's database (each task opens and closes it) with this box's table.
     */
    private SQLiteDatabase open() {
        SQLiteDatabase db = RuntimeContext.sApplicationContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Every open creates the table if it is missing, so no separate setup step is needed; the
        // json column holds the bean's Gson form.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + mTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
        return db;
    }

    /**
     * Stores the bean and gives it the new row's id.
     */
    public void addItem(T item) {
        sQueue.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("json", mGson.toJson(item));
            long id;
            try (SQLiteDatabase db = open()) {
                id = db.insert(mTable, null, values);
            }
            // insert returns -1 on failure; the bean then keeps id 0, and the error is only
            // logged.
            if (id == -1) {
                MLog.error(TAG, "insert into %s failed", mTable);
                return;
            }
            // The id is assigned on the queue's thread once the row exists.
            item.setId(id);
        }, 0);
    }

    public void getAll(IGetItemsCallBack<T> callback) {
        sQueue.execute(() -> {
            List<T> items = new ArrayList<>();
            try (SQLiteDatabase db = open();
                 Cursor cursor = db.rawQuery("SELECT id, json FROM " + mTable + " ORDER BY id", null)) {
                while (cursor.moveToNext()) {
                    T item = mGson.fromJson(cursor.getString(1), mBeanClass);
                    // The JSON was written before the row had an id, so the id column is what
                    // counts.
                    item.setId(cursor.getLong(0));
                    items.add(item);
                }
            }
            // Gets an empty list when the table has no rows, and runs on the queue's thread.
            callback.onLoaded(items);
        }, 0);
    }
}
