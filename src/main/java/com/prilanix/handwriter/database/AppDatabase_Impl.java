// The Room implementation of AppDatabase, written by hand: the image_data
// table of ImageDataDaoImpl and the text_items table of texts.DrawingStore.
package com.prilanix.handwriter.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.imagedata.ImageDataDao;
import app.imagedata.ImageDataDaoImpl;

/**
 * Supplies what Room needs for AppDatabase: the open helper with the schema, the invalidation
 * tracker and the one DAO instance.
 */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile ImageDataDao imageDataDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1. RoomOpenHelper uses the version and the identity string at the end of
        // this call to decide whether to create, check or migrate the stored database.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // image_path is the key, so each image file has at most one row, and all other
                // columns may be null. In text_items, the timestamp text plays the same role.
                db.execSQL("CREATE TABLE IF NOT EXISTS `image_data` (`image_path` TEXT NOT NULL, `x_coordinate` REAL, `y_coordinate` REAL, `page_no` INTEGER, `scale_factor` REAL, `is_checked` INTEGER, PRIMARY KEY(`image_path`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `text_items` (`timestamp` TEXT NOT NULL, `text` TEXT, `x_coordinate` REAL, `y_coordinate` REAL, `page_no` INTEGER, `scale_factor` REAL, PRIMARY KEY(`timestamp`))");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // Room calls this when it rebuilds the schema from scratch; the table names match
                // those created above.
                db.execSQL("DROP TABLE IF EXISTS `image_data`");
                db.execSQL("DROP TABLE IF EXISTS `text_items`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The database is stored before the tracker starts, because the tracker needs an
                // open database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "a1c3f0d2e4b5968778695a4b3c2d1e0f");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the created tables, so LiveData queries such as the page read are
        // told when either table changes.
        return new InvalidationTracker(this, "image_data", "text_items");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Both deletes share one transaction, so neither table is cleared alone. endTransaction in
        // finally always closes it, and it rolls back when setTransactionSuccessful was not
        // reached.
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `image_data`");
            db.execSQL("DELETE FROM `text_items`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> converters = new HashMap<>();
        // Room checks that every converter class listed for a DAO was given to its builder.
        converters.put(ImageDataDao.class, ImageDataDaoImpl.emptyList());
        return converters;
    }

    @Override
    public ImageDataDao imageDataDao() {
        // Double-checked locking on the volatile field creates at most one DAO per database
        // instance.
        if (imageDataDao == null) {
            synchronized (this) {
                if (imageDataDao == null) {
                    imageDataDao = new ImageDataDaoImpl(this);
                }
            }
        }
        return imageDataDao;
    }
}
