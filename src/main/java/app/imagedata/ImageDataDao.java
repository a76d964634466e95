package app.imagedata;

import androidx.lifecycle.d0_2;

import j9.d_2;

import java.util.List;

public interface ImageDataDao {
    /**
     * The only read; unlike every write below, it takes no continuation.
     */
    d0_2 getImagesByPage(int pageNo);

    Object upsert(ImageData imageData, d_2 continuation);

    Object upsertAll(List<ImageData> imageDataList, d_2 continuation);

    Object delete(ImageData imageData, d_2 continuation);

    Object deleteByPage(int pageNo, d_2 continuation);

    Object deleteAll(d_2 continuation);
}
