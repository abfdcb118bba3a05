package com.pelreno.lemuroid.app.shared.covers

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.widget.ImageView
import com.pelreno.lemuroid.lib.library.db.entity.Game
import java.util.WeakHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a game's cover: a placeholder colour at once, then the game's local cover file or URI when
 * it has one and it can be read (there is no cover download).
 */
@Singleton
class CoverLoader @Inject constructor() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val requests = WeakHashMap<ImageView, Job>()

    fun loadCover(game: Game, imageView: ImageView) {
        cancelRequest(imageView)
        imageView.setImageDrawable(ColorDrawable(Color.DKGRAY))
        val cover = game.coverFrontUrl ?: return
        val resolver = imageView.context.contentResolver
        requests[imageView] = scope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                runCatching { resolver.openInputStream(Uri.parse(cover))?.use { BitmapFactory.decodeStream(it) } }.getOrNull()
            }
            requests.remove(imageView)
            if (bitmap != null) imageView.setImageBitmap(bitmap)
        }
    }

    fun cancelRequest(imageView: ImageView) {
        requests.remove(imageView)?.cancel()
    }
}
