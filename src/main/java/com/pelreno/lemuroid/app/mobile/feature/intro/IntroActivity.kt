/*
 * Runs the onboarding flow as a ViewPager2 of intro pages that moves forward through onNextClick
 * and backward through the back button. layoutPosition tracks the page shown and is kept in step
 * with the pager's page-change callback. When the in-app intro experiment is on and the user isn't
 * premium, moving between pages 1 and 2 first opens SubscriptionActivity and changes page 800 ms
 * later. Moving forward from the last page leads to the notification permission screen or the main
 * screen.
 */
package com.pelreno.lemuroid.app.mobile.feature.intro

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.feature.intro.adapter.IntroAdapter
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.mobile.feature.notification.NotificationActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.ActivityIntroBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class IntroActivity : Hilt_IntroActivity<ActivityIntroBinding, IntroVM>() {
    override val viewModel: IntroVM by viewModels()

    /**
     * Index of the current page, set by onPageSelected and also stepped with ++ or -- just before
     * each setCurrentItem call.
     */
    private var layoutPosition = 0

    override fun init(savedInstanceState: Bundle?) {
        initView()
        initListener()
        bindVM()
        // Back steps one page back and finishes the activity only on page 0; for example, from
        // page 2 with the experiment on and no premium it opens the subscription screen, then
        // shows page 1.
        onBackPressedDispatcher.addCallback {
            if (layoutPosition > 0) {
                if (layoutPosition == 2 &&
                    ExperimentKonfig.isShowInAppIntro &&
                    !AppUtils.isPremium()
                ) {
                    // Going back past the page after the in-app intro shows the subscription screen again
                    lifecycleScope.launch {
                        val intent = Intent(this@IntroActivity, SubscriptionActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                        // The page change waits 800 ms after the subscription screen is started,
                        // so it happens while that screen is launching over the pager.
                        delay(800L)
                        binding.vpOnboarding.setCurrentItem(--layoutPosition)
                    }
                } else {
                    binding.vpOnboarding.setCurrentItem(--layoutPosition)
                }
            } else {
                finish()
            }
        }
    }

    private fun initView() {
        enableEdgeToEdge()

        binding.let {
            // Edge-to-edge drawing puts content under the system bars, so the root is padded by
            // their insets; the insets are returned unconsumed.
            ViewCompat.setOnApplyWindowInsetsListener(it.root) { v, windowInsets ->
                val insets: Insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

                v.setPadding(insets.left, insets.top, insets.right, insets.bottom)
                windowInsets
            }
        }

        binding.vpOnboarding.adapter = IntroAdapter(this)
        // Keeps two pages on each side of the current one attached.
        binding.vpOnboarding.offscreenPageLimit = 2
        // With swiping off, page changes only come from onNextClick and the back handler. If the
        // experiment is off, swiping is turned back on after three seconds.
        binding.vpOnboarding.isUserInputEnabled = false
        binding.vpOnboarding.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    layoutPosition = position
                }
            },
        )
        if (!ExperimentKonfig.isShowInAppIntro) {
            lifecycleScope.launch {
                delay(3.seconds)
                binding.vpOnboarding.isUserInputEnabled = true
            }
        }
    }

    private fun initListener() {
    }

    fun onNextClick() {
        // With no adapter itemCount is 0, so the check below fails and the flow leaves the intro
        // at once. With 3 pages, positions 0 and 1 advance and position 2 leaves.
        val itemCount = binding.vpOnboarding.adapter?.itemCount ?: 0
        if (layoutPosition < itemCount - 1) {
            if (layoutPosition == 1 &&
                ExperimentKonfig.isShowInAppIntro &&
                !AppUtils.isPremium()
            ) {
                lifecycleScope.launch {
                    val intent = Intent(this@IntroActivity, SubscriptionActivity::class.java)
                    // Forward launches set SLIDE_NEXT to true; the back path leaves it out and
                    // uses left-to-right slide animations instead.
                    intent.putExtra(SLIDE_NEXT, true)
                    startActivity(intent)
                    delay(800L)
                    binding.vpOnboarding.setCurrentItem(++layoutPosition)
                }
            } else {
                binding.vpOnboarding.setCurrentItem(++layoutPosition)
            }
        } else {
            Fox.ads.updateIsAfterFlow2f(true)
            goToNextScreen()
        }
    }

    private fun goToNextScreen() {
        // The notification screen is shown only on Android 13 or later without the permission; in
        // all other cases the flow goes to the main screen.
        if (!AppUtils.isNotificationsPermissionGranted(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startActivity(
                Intent(
                    this,
                    NotificationActivity::class.java,
                ),
            )
        } else {
            gotoMain()
        }
    }

    private fun gotoMain() {
        startActivity(
            Intent(this, MainActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK starts main in a fresh task, so back from main
                // can't return to the intro.
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            },
        )
    }

    override fun setupViewBinding(inflater: LayoutInflater): ActivityIntroBinding {
        return ActivityIntroBinding.inflate(inflater)
    }

    private fun bindVM() {
    }

    companion object {
        /**
         * Extra key read by the opened screen to tell a forward launch.
         */
        const val SLIDE_NEXT = "slide_extra"
    }
}
