// The text block record: one row of text_items; the three view ids are rebuilt by
// the editor and read back as 0.
package texts

data class TextItem(
    val timestamp: String,
    var text: String,
    val xCoordinate: Float,
    val yCoordinate: Float,
    val pageNo: Int,
    val scaleFactor: Float,
    var editTextId: Int,
    var confirmBtnId: Int,
    var resizeBtnId: Int
) {
    // The editor looks a block up by this name; it is the timestamp.
    val itemId: String
        get() = timestamp
}
