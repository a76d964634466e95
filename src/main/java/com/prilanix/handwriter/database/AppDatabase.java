// The app's Room database, written by hand (no annotation processing);
// AppDatabase_Impl holds the schema. DiagramViewModel and texts.DrawingStore share the one instance.
package com.prilanix.handwriter.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.imagedata.ImageDataDao;

public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    public abstract ImageDataDao imageDataDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database").build();
                }
            }
        }
        return instance;
    }
}
