package app.editor

import android.content.Context
import auth.FontSettings

/**
 * What the pen-settings panel asks of the screen that hosts it.
 */
interface SettingsHost : FontSettings {
    fun openChoiceSheet()

    fun openImagePicker()

    fun openFilePicker()

    val context: Context
}
