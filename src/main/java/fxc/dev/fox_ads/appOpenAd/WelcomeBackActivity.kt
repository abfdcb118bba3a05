/*
 * Shows a full-screen layout whose close button finishes the activity, and reveals that button
 * five seconds after creation through a coroutine tied to the activity's lifecycle. The view
 * binding lives only from onCreate to onDestroy, so every access uses safe calls.
 */
package fxc.dev.fox_ads.appOpenAd

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import fxc.dev.fox_ads.AdsManager
import fxc.dev.fox_ads.databinding.ActivityWelcomeBackBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class WelcomeBackActivity : AppCompatActivity() {

    private var binding: ActivityWelcomeBackBinding? = null
    private val adsManager: AdsManager = AdsManager.getInstance()

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = ActivityWelcomeBackBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // Registered with enabled set to false, so this callback does not intercept back presses
        // and normal back handling stays in effect.
        onBackPressedDispatcher.addCallback(this, false) {
        }
        binding?.imgClose?.setOnClickListener {
            finish()
        }
        // Reveal the close button after a short wait
        lifecycleScope.launch {
            // lifecycleScope cancels this wait if the activity is destroyed first.
            delay(5000L)
            binding?.imgClose?.visibility = android.view.View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            handler.postDelayed({}, 1000L)
        } catch (e: Exception) {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Passing null removes every pending callback and message on this handler, including
        // anything posted in onStart.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

}
