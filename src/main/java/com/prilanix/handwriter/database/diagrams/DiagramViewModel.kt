// The diagram view model: the Java ImageDataDao's Continuation-taking writes
// (Kotlin sees them as suspend functions) run in viewModelScope; the page read is the DAO's LiveData.
package com.prilanix.handwriter.database.diagrams

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.imagedata.ImageData
import app.imagedata.ImageDataDao
import com.prilanix.handwriter.database.AppDatabase
import kotlinx.coroutines.launch

class DiagramViewModel(application: Application) : AndroidViewModel(application) {
    private val dao: ImageDataDao = AppDatabase.getInstance(application).imageDataDao()

    fun insert(imageData: ImageData) {
        viewModelScope.launch { dao.upsert(imageData) }
    }

    fun insertAll(imageDataList: List<ImageData>) {
        viewModelScope.launch { dao.upsertAll(imageDataList) }
    }

    fun delete(imageData: ImageData) {
        viewModelScope.launch { dao.delete(imageData) }
    }

    fun deleteForPage(pageNo: Int) {
        viewModelScope.launch { dao.deleteByPage(pageNo) }
    }

    fun getDiagramsForPage(pageNo: Int): LiveData<List<ImageData>> = dao.getImagesByPage(pageNo)
}
