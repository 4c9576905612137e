/*
 * Room database for Save records, shared as one process-wide instance. getInstance creates it
 * lazily with double-checked locking on a volatile field and builds it from the application
 * context, so no activity is retained. executor is a shared fixed pool of 4 threads.
 */
package com.zalnedex.flextune.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.zalnedex.flextune.dao.SaveDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppDatabase extends RoomDatabase {

    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    private static volatile AppDatabase instance;

    public abstract SaveDao getSaveDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "save_database")
                            .build();
                }
            }
        }
        return instance;
    }
}
