// The text block store: the text_items table of AppDatabase, read per page as
// LiveData that Room's InvalidationTracker refreshes after each write transaction.
package texts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.room.withTransaction
import com.prilanix.handwriter.database.AppDatabase
import java.util.concurrent.Callable
import kotlinx.coroutines.launch

/**
 * A ViewModel over the text_items table that reads per page and writes through coroutines in
 * viewModelScope. A write still queued when the ViewModel is cleared is cancelled along with that
 * scope.
 */
class DrawingStore(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getInstance(application)

    fun getTextsForPage(pageNo: Int): LiveData<List<TextItem>> =
        database.invalidationTracker.createLiveData(arrayOf("text_items"), false, Callable {
            database.query("SELECT timestamp, text, x_coordinate, y_coordinate, page_no, scale_factor FROM text_items WHERE page_no = ?", arrayOf<Any>(pageNo)).use { cursor ->
                val items = ArrayList<TextItem>(cursor.count)
                while (cursor.moveToNext()) {
                    // Column indexes follow the SELECT list: 0 timestamp, 1 text, 2 x, 3 y, 4
                    // page_no, 5 scale_factor. Reordering the query needs the same change here.
                    items.add(TextItem(cursor.getString(0), cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getInt(4), cursor.getFloat(5), 0, 0, 0))
                }
                items
            }
        })

    // A moved block comes back with the same timestamp and replaces its row.
    fun insert(item: TextItem) = write("INSERT OR REPLACE INTO text_items (timestamp, text, x_coordinate, y_coordinate, page_no, scale_factor) VALUES (?, ?, ?, ?, ?, ?)",
        arrayOf(item.timestamp, item.text, item.xCoordinate, item.yCoordinate, item.pageNo, item.scaleFactor))

    fun delete(item: TextItem) = write("DELETE FROM text_items WHERE timestamp = ?", arrayOf(item.timestamp))

    /**
     * write returns before the statement runs, so callers see the change only through the page
     * LiveData.
     */
    private fun write(sql: String, args: Array<Any>) {
        viewModelScope.launch { database.withTransaction { database.openHelper.writableDatabase.execSQL(sql, args) } }
    }
}
