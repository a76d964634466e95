package contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/**
 * Picks one file of the given mime type. The request code travels with the pick and comes back
 * with the result, also when nothing was picked (the Uri is then null).
 */
class PickFileContract : ActivityResultContract<Pair<String, Int>, Pair<Uri?, Int>?>() {
    private var requestCode = 0

    override fun createIntent(context: Context, input: Pair<String, Int>): Intent {
        requestCode = input.second
        return Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(input.first)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Pair<Uri?, Int>? {
        return Pair(if (resultCode == Activity.RESULT_OK) intent?.data else null, requestCode)
    }
}
