package app.imagedata;

import android.database.Cursor;

import androidx.lifecycle.d0_2;

import g9.t_2;

import j9.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import y0.a0_2;
import y0.f_2;
import y0.j_2;
import y0.k_2;
import y0.s_2;
import y0.v_2;

final public class ImageDataDaoImpl implements ImageDataDao {
    private final s_2 database;
    private final k_2 insertAdapter;
    private final j_2 deleteAdapter;
    private final a0_2 deleteAllQuery;
    private final a0_2 deleteByPageQuery;

    public ImageDataDaoImpl(s_2 database) {
        this.database = database;
        // Only six columns are stored. The ids and tempScaleFactor never reach the table, so
        // loaded rows get the six-argument constructor's defaults.
        this.insertAdapter = new k_2(database) {

            @Override
            protected String e() {
                // A row that hits a uniqueness conflict is replaced rather than rejected, which is
                // why the callers are named upsert.
                return "INSERT OR REPLACE INTO `image_data` (`image_path`,`x_coordinate`,`y_coordinate`,`page_no`,`scale_factor`,`is_checked`) VALUES (?,?,?,?,?,?)";
            }

            // Placeholder indexes are 1-based and must follow the column order in the INSERT text.
            protected void bind(c1.k_2 statement, ImageData entity) {
                if (entity.getImagePath() == null) {
                    statement.N(1);
                } else {
                    statement.D(1, entity.getImagePath());
                }

                statement.P(2, entity.getXCoordinate());
                statement.P(3, entity.getYCoordinate());
                statement.o0(4, entity.getPageNo());
                statement.P(5, entity.getScaleFactor());
                // Stored as 1 or 0 to match the read side, which treats any nonzero value as true.
                long isCheckedValue = (long) (entity.isChecked() ? 1 : 0);
                statement.o0(6, isCheckedValue);
            }

            @Override
            protected void i(c1.k_2 statement, Object entity) {
                this.bind(statement, (ImageData) entity);
            }
        };
        this.deleteAdapter = new j_2(database) {

            @Override
            protected String e() {
                // Matches on image_path alone; the other fields of the passed object play no part.
                return "DELETE FROM `image_data` WHERE `image_path` = ?";
            }

            protected void bind(c1.k_2 statement, ImageData entity) {
                if (entity.getImagePath() == null) {
                    statement.N(1);
                } else {
                    statement.D(1, entity.getImagePath());
                }

            }

            @Override
            protected void i(c1.k_2 statement, Object entity) {
                this.bind(statement, (ImageData) entity);
            }
        };
        this.deleteAllQuery = new a0_2(database) {

            @Override
            public String e() {
                return "DELETE FROM image_data";
            }
        };
        this.deleteByPageQuery = new a0_2(database) {

            @Override
            public String e() {
                return "DELETE FROM image_data WHERE page_no = ?";
            }
        };
    }

    @Override
    public Object upsert(ImageData imageData, d_2 continuation) {
        return f_2.a(this.database, true, new Callable<t_2>() {
            @Override
            public t_2 call() {
                // B() is reached only if the adapter call returns normally, while the finally
                // still runs i() after a throw.
                database.e();
                try {
                    insertAdapter.k(imageData);
                    database.B();
                    return t_2.a;
                } finally {
                    database.i();
                }
            }
        }, continuation);
    }

    @Override
    public Object upsertAll(List<ImageData> imageDataList, d_2 continuation) {
        return f_2.a(this.database, true, new Callable<t_2>() {
            @Override
            public t_2 call() {
                database.e();
                try {
                    insertAdapter.j(imageDataList);
                    database.B();
                    return t_2.a;
                } finally {
                    database.i();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(ImageData imageData, d_2 continuation) {
        return f_2.a(this.database, true, new Callable<t_2>() {
            @Override
            public t_2 call() {
                database.e();
                try {
                    deleteAdapter.j(imageData);
                    database.B();
                    return t_2.a;
                } finally {
                    database.i();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByPage(final int pageNo, d_2 continuation) {
        return f_2.a(this.database, true, new Callable<t_2>() {
            @Override
            public t_2 call() {
                // Index 1 binds the single placeholder in the page query.
                c1.k_2 statement = deleteByPageQuery.b();
                statement.o0(1, pageNo);

                t_2 result;
                // The outer finally hands the statement back through h() even when e() or H()
                // throws. The inner finally still pairs every e() with i().
                try {
                    database.e();

                    try {
                        statement.H();
                        database.B();
                        result = t_2.a;
                    } finally {
                        database.i();
                    }
                } finally {
                    deleteByPageQuery.h(statement);
                }

                return result;
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(d_2 continuation) {
        return f_2.a(this.database, true, new Callable<t_2>() {
            @Override
            public t_2 call() {
                c1.k_2 statement;
                statement = deleteAllQuery.b();
                t_2 result;
                try {
                    database.e();

                    try {
                        statement.H();
                        database.B();
                        result = t_2.a;
                    } finally {
                        database.i();
                    }
                } finally {
                    deleteAllQuery.h(statement);
                }

                return result;
            }
        }, continuation);
    }

    @Override
    public d0_2 getImagesByPage(final int pageNo) {
        // Bound once here, so every run of the callable below reads the same pageNo.
        final v_2 query = v_2.f("SELECT * FROM image_data WHERE page_no = ?", 1);
        query.o0(1, pageNo);
        return this.database.m().e(new String[]{"image_data"}, false, new Callable<List<ImageData>>() {
            @Override
            public List<ImageData> call() {
                Cursor cursor = a1.b_2.b(database, query, false, null);
                List<ImageData> result;
                try {
                    int imagePathIndex = a1.a_2.e(cursor, "image_path");
                    int xCoordinateIndex = a1.a_2.e(cursor, "x_coordinate");
                    int yCoordinateIndex = a1.a_2.e(cursor, "y_coordinate");
                    int pageNoIndex = a1.a_2.e(cursor, "page_no");
                    int scaleFactorIndex = a1.a_2.e(cursor, "scale_factor");
                    int isCheckedIndex = a1.a_2.e(cursor, "is_checked");
                    // Sized from the row count to avoid regrowth.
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
                        // Taken from the row. The WHERE clause keeps it equal to the requested
                        // pageNo.
                        int rowPageNo = cursor.getInt(pageNoIndex);
                        float scaleFactor = cursor.getFloat(scaleFactorIndex);
                        boolean isChecked;
                        // Any nonzero stored value reads as true.
                        if (cursor.getInt(isCheckedIndex) != 0) {
                            isChecked = true;
                        } else {
                            isChecked = false;
                        }

                        // The six-argument constructor sets every id to 1 and tempScaleFactor to
                        // 1.0F for each loaded row.
                        result.add(new ImageData(imagePath, xCoordinate, yCoordinate, rowPageNo, scaleFactor, isChecked));
                    }
                } finally {
                    // Closed even if a column lookup or row read throws.
                    cursor.close();
                }

                return result;
            }

            @Override
            protected void finalize() {
                // Runs only when the garbage collector finalizes this callable, with no set time
                // after the last query.
                query.o();
            }
        });
    }

    public static List emptyList() {
        // Shared immutable list; add or remove throws UnsupportedOperationException.
        return Collections.emptyList();
    }
}
