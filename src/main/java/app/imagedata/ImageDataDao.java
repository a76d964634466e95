/*
 * Room DAO for ImageData rows: a LiveData query per page plus write methods that each take a
 * Kotlin Continuation and return Object, the Java shape of a suspend function.
 */
package app.imagedata;

import androidx.lifecycle.LiveData;

import kotlin.coroutines.Continuation;

import java.util.List;

public interface ImageDataDao {
    LiveData<List<ImageData>> getImagesByPage(int pageNo);

    Object upsert(ImageData imageData, Continuation continuation);

    Object upsertAll(List<ImageData> imageDataList, Continuation continuation);

    Object delete(ImageData imageData, Continuation continuation);

    Object deleteByPage(int pageNo, Continuation continuation);

    Object deleteAll(Continuation continuation);
}
