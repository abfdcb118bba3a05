package com.pelreno.lemuroid.app.shared.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.pelreno.lemuroid.app.shared.library.PickedDocuments

/**
 * Opens the system document picker (ACTION_OPEN_DOCUMENT) for game files, keeps the picked
 * documents for the library index work and returns RESULT_OK with their count.
 */
class StorageFrameworkPickerLauncher : ComponentActivity() {
    private val picker = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        onDocumentsPicked(uris)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // Game files have no common MIME type.
            picker.launch(arrayOf("*/*"))
        }
    }

    private fun onDocumentsPicked(uris: List<Uri>) {
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            // The index work and the game screen read the documents later, after this grant would end.
            uris.forEach { contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            PickedDocuments.add(this, uris.map(Uri::toString))
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_URIS_COUNT, uris.size))
        }
        finish()
    }

    companion object {
        const val EXTRA_SELECTED_URIS_COUNT = "extra_selected_uris_count"

        fun pickFile(context: Context): Intent = Intent(context, StorageFrameworkPickerLauncher::class.java)
    }
}
