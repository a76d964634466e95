/*
 * Implements ImageDataDao on a RoomDatabase with prepared SQL against the image_data table. The
 * constructor builds one insert adapter, one delete adapter and two shared statements. Each write
 * method hands a Callable to CoroutinesRoom.execute with the caller's Continuation, and the
 * Callable wraps its work in begin, setTransactionSuccessful and end. getImagesByPage returns
 * LiveData that reruns its query whenever the invalidation tracker reports a change to image_data.
 * Only six columns are written and read, so the ids and tempScaleFactor come back as constructor
 * defaults.
 */
package app.imagedata;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

final public class ImageDataDaoImpl implements ImageDataDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Shared statements are fetched with acquire() and must be handed back with release() after
     * each use.
     */
    private final SharedSQLiteStatement deleteAllQuery;
    private final SharedSQLiteStatement deleteByPageQuery;

    public ImageDataDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter(database) {

            @Override
            protected String createQuery() {
                // With OR REPLACE, a row that clashes on a unique or primary key column is deleted
                // before the new one goes in, so insert acts as upsert.
                return "INSERT OR REPLACE INTO `image_data` (`image_path`,`x_coordinate`,`y_coordinate`,`page_no`,`scale_factor`,`is_checked`) VALUES (?,?,?,?,?,?)";
            }

            // Placeholders are 1-based and follow the column list order; floats widen to double
            // through bindDouble, and the flag is bound as 1 or 0.
            protected void bind(SupportSQLiteStatement statement, ImageData entity) {
                if (entity.getImagePath() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getImagePath());
                }

                statement.bindDouble(2, entity.getXCoordinate());
                statement.bindDouble(3, entity.getYCoordinate());
                statement.bindLong(4, entity.getPageNo());
                statement.bindDouble(5, entity.getScaleFactor());
                long isCheckedValue = (long) (entity.isChecked() ? 1 : 0);
                statement.bindLong(6, isCheckedValue);
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                // The adapter invokes this untyped overload, which casts and forwards to the typed
                // bind above; a non-ImageData entity fails the cast.
                this.bind(statement, (ImageData) entity);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            protected String createQuery() {
                // Rows are matched by image_path alone, so every other field of the passed object
                // is ignored.
                return "DELETE FROM `image_data` WHERE `image_path` = ?";
            }

            protected void bind(SupportSQLiteStatement statement, ImageData entity) {
                if (entity.getImagePath() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getImagePath());
                }

            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                this.bind(statement, (ImageData) entity);
            }
        };
        this.deleteAllQuery = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // The query has no placeholder, so nothing is bound before it runs.
                return "DELETE FROM image_data";
            }
        };
        this.deleteByPageQuery = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // The single placeholder takes the page number in deleteByPage.
                return "DELETE FROM image_data WHERE page_no = ?";
            }
        };
    }

    @Override
    public Object upsert(ImageData imageData, Continuation continuation) {
        // The true argument makes Room run the Callable on its transaction dispatcher; every write
        // method here follows the same pattern.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // setTransactionSuccessful() is reached only if the adapter call returns normally, while the finally
                // still runs endTransaction() after a throw.
                database.beginTransaction();
                try {
                    insertAdapter.insert(imageData);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object upsertAll(List<ImageData> imageDataList, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // The whole list goes in within one transaction, so either every row is
                    // written or, on an exception, none is; an empty list writes nothing.
                    insertAdapter.insert(imageDataList);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(ImageData imageData, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // handle() binds the path and runs the DELETE; a path with no matching row
                    // deletes nothing and raises no error.
                    deleteAdapter.handle(imageData);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByPage(final int pageNo, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // acquire() may hand back the same cached statement across calls, so it is rebound
                // here every time.
                SupportSQLiteStatement statement = deleteByPageQuery.acquire();
                statement.bindLong(1, pageNo);

                Unit result;
                // The outer finally hands the statement back through release() even when beginTransaction() or executeUpdateDelete()
                // throws. The inner finally still pairs every beginTransaction() with endTransaction().
                try {
                    database.beginTransaction();

                    try {
                        // executeUpdateDelete returns the count of deleted rows, which is not used
                        // here; zero matching rows is not an error.
                        statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        result = Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteByPageQuery.release(statement);
                }

                return result;
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement statement;
                // Uses the same acquire, transaction and release nesting as deleteByPage, minus
                // the bind.
                statement = deleteAllQuery.acquire();
                Unit result;
                try {
                    database.beginTransaction();

                    try {
                        statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        result = Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteAllQuery.release(statement);
                }

                return result;
            }
        }, continuation);
    }

    @Override
    public LiveData<List<ImageData>> getImagesByPage(final int pageNo) {
        // The 1 declares how many arguments the pooled query holds. It is bound once here, so
        // every rerun of the LiveData uses the same page.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM image_data WHERE page_no = ?", 1);
        query.bindLong(1, pageNo);
        // createLiveData watches the image_data table and reruns call() whenever that table is
        // invalidated while the LiveData is observed; false means the query is not wrapped in a
        // transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"image_data"}, false, new Callable<List<ImageData>>() {
            @Override
            public List<ImageData> call() {
                // false skips copying the cursor into memory; null means there is no cancellation
                // signal.
                Cursor cursor = DBUtil.query(database, query, false, null);
                List<ImageData> result;
                try {
                    // Column positions are resolved once per run; a missing column throws before
                    // any row is read.
                    int imagePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image_path");
                    int xCoordinateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "x_coordinate");
                    int yCoordinateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "y_coordinate");
                    int pageNoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "page_no");
                    int scaleFactorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scale_factor");
                    int isCheckedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_checked");
                    // The list is sized to the row count, so a page with no rows yields an empty
                    // list rather than null.
                    result = new ArrayList<>(cursor.getCount());

                    while (cursor.moveToNext()) {
                        String imagePath;
                        if (cursor.isNull(imagePathIndex)) {
                            imagePath = null;
                        } else {
                            imagePath = cursor.getString(imagePathIndex);
                        }

                        float xCoordinate = cursor.getFloat(xCoordinateIndex);
                        float yCoordinate = cursor.getFloat(yCoordinateIndex);
                        int rowPageNo = cursor.getInt(pageNoIndex);
                        float scaleFactor = cursor.getFloat(scaleFactorIndex);
                        boolean isChecked;
                        // Any nonzero stored value counts as checked.
                        if (cursor.getInt(isCheckedIndex) != 0) {
                            isChecked = true;
                        } else {
                            isChecked = false;
                        }

                        // The six-argument constructor fills the fields that are not stored. For
                        // example, a row for page 2 yields imageId, diaContainerId, btncnfId,
                        // btnResizeId and btnEditId all equal to 1, and tempScaleFactor 1.0F.
                        result.add(new ImageData(imagePath, xCoordinate, yCoordinate, rowPageNo, scaleFactor, isChecked));
                    }
                } finally {
                    // The cursor is closed even if a column lookup or a row read throws.
                    cursor.close();
                }

                return result;
            }

            @Override
            protected void finalize() {
                // The query object is kept for every rerun, so it goes back to the RoomSQLiteQuery
                // pool only when this Callable is finalized.
                query.release();
            }
        });
    }

    public static List emptyList() {
        // Returns the shared immutable empty list; adding to it throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }
}
