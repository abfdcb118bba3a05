/*
 * Sets up every process of the app at start: it stores a static reference, initialises
 * preferences, runs a startup initializer chosen by process, configures tracking and ads, and
 * subscribes to a messaging topic keyed by the network country. Remote configuration is fetched
 * asynchronously. On success it updates the ad intervals, and on completion, whether or not the
 * fetch succeeded, it configures billing and sets isFetchedRemoteConfig to true. A network time
 * sync starts in the background when needed, and WorkManager builds its workers with the injected
 * Hilt factory.
 */
package com.pelreno.lemuroid.app

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.os.bundleOf
import androidx.hilt.work.HiltWorkerFactory
import androidx.startup.AppInitializer
import androidx.work.Configuration
import com.chibatching.kotpref.Kotpref
import com.chibatching.remotekonfig.RemoteKonfig
import com.google.android.material.color.DynamicColors
import com.google.firebase.Firebase
import com.google.firebase.messaging.messaging
import com.instacart.library.truetime.TrueTime
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.feature.intro.IntroActivity
import com.pelreno.lemuroid.app.mobile.feature.launcher.LauncherActivity
import com.pelreno.lemuroid.app.mobile.feature.saleoff.SaleOffHolidayActivity
import com.pelreno.lemuroid.app.mobile.feature.started.StartedActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.shared.settings.StorageFrameworkPickerLauncher
import com.pelreno.lemuroid.app.shared.startup.GameProcessInitializer
import com.pelreno.lemuroid.app.shared.startup.MainProcessInitializer
import com.pelreno.lemuroid.app.utils.AdjustTokenConstants
import com.pelreno.lemuroid.app.utils.AdsConstants
import com.pelreno.lemuroid.app.utils.BillingConstants
import com.pelreno.lemuroid.app.utils.FirebaseConstants
import com.pelreno.lemuroid.app.utils.PrefManager
import com.pelreno.lemuroid.app.utils.android.isMainProcess
import com.pelreno.lemuroid.app.utils.remote_config.AppKonfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.ext.feature.context.ContextHandler
import dagger.hilt.android.HiltAndroidApp
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import fxc.dev.fox_billing.billing
import fxc.dev.fox_billing.model.IAPProduct
import fxc.dev.fox_billing.model.IAPProductType
import fxc.dev.fox_tracking.tracking
import javax.inject.Inject
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltAndroidApp(Application::class)
class LemuroidApplication :
    Hilt_LemuroidApplication(), Configuration.Provider {
    /**
     * instance is assigned at the start of onCreate, so reading it before the application has been
     * created throws, because the lateinit property is still uninitialised.
     */
    companion object {
        lateinit var instance: LemuroidApplication
            private set
    }

    /**
     * WorkManager reads this through getWorkManagerConfiguration, so it must already be injected
     * when WorkManager first asks for its configuration.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory
    /**
     * Starts false and only ever changes to true, once the remote config fetch has completed;
     * observers can treat true as meaning billingConfigure has already run.
     */
    private val _isFetchedRemoteConfig = MutableStateFlow(false)
    val isFetchedRemoteConfig: StateFlow<Boolean> = _isFetchedRemoteConfig.asStateFlow()

    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else so the code below, and any code it triggers, can reach the
        // application through instance.
        instance = this
        // Initialised before the startup initializer and trackingFirstOpenApp run, so
        // preference-backed values are usable from here on.
        Kotpref.init(this)

        // The main process gets MainProcessInitializer, and any other process of the app gets
        // GameProcessInitializer.
        val initializerClass =
            if (isMainProcess()) MainProcessInitializer::class.java else GameProcessInitializer::class.java

        // Lazy initializations for all processes.
        AppInitializer.getInstance(this).initializeComponent(initializerClass)
        DynamicColors.applyToActivitiesIfAvailable(this)

        configureFrameworks()
        // Called after configureFrameworks, so in the main process tracking is already configured
        // when the first-open event is logged.
        trackingFirstOpenApp()

        // The topic suffix is the lowercase network country code, with "us" as the fallback; for
        // example, a network country of "DE" gives a suffix of "-de".
        Firebase.messaging.subscribeToTopic("a298-${getCountryCodeFromNetwork(this)}")
        // Registering both models makes their fetched values readable in the listeners below, and
        // the interval limits how often a real fetch happens to once per 3600 seconds.
        RemoteKonfig.initialize {
            minimumFetchIntervalInSeconds = 3600L
            registerModels(AppKonfig, ExperimentKonfig)
        }.addOnSuccessListener {
            // The remote values are read as milliseconds; for example, 30000 becomes a 30 second
            // Duration.
            Fox.ads.updateTimeIntervalShowInterstitialAd(
                AppKonfig.delayShowInternalInterstitial.toDuration(DurationUnit.MILLISECONDS)
            )
            Fox.ads.updateTimeIntervalShowFullAd(
                AppKonfig.delayShowInternalInterstitialAfterOpen.toDuration(DurationUnit.MILLISECONDS)
            )
        }.addOnCompleteListener {
            // Runs after failure as well as success, so billing is always configured, using
            // ExperimentKonfig ids when they are non-empty and resource ids otherwise.
            billingConfigure()
            _isFetchedRemoteConfig.tryEmit(true)
        }

        // The sync runs on Dispatchers.IO, off the main thread. A failure is only logged, so
        // TrueTime stays uninitialised and the sync is tried again on the next onCreate.
        if (!TrueTime.isInitialized()) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    TrueTime.build().initialize()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("tpt", "error $e")
                }
            }
        }

        registerNoInternetDialog()
    }

    private fun registerNoInternetDialog() {
        registerActivityLifecycleCallbacks(NoInternetDialogCallbacks())
    }

    /**
     * Only a null country code or an exception falls back to "us"; an empty code is passed through
     * unchanged.
     */
    private fun getCountryCodeFromNetwork(context: Context): String {
        return try {
            val telephonyManager = context.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.networkCountryIso?.lowercase() ?: "us"
        } catch (e: Exception) {
            Timber.d(e.message.toString())
            "us"
        }
    }

    /**
     * The system calls this before onCreate, so ContextHandler receives the base context before
     * any initialisation above runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ContextHandler.attachBaseContext(base)
    }

    /**
     * Each product pairs an id with a fixed meValue; the year subscription and the sale-off
     * subscription share the same meValue.
     */
    private fun billingConfigure() {
        Fox.billing.configure(
            listOf(
                IAPProduct(
                    type = IAPProductType.Subscription,
                    id = getString(R.string.billing_sub_weekly),
                    meValue = "37qtg6"
                ),
                IAPProduct(
                    type = IAPProductType.Subscription,
                    id = getString(R.string.billing_sub_month),
                    meValue = "m81pe9"
                ),
                IAPProduct(
                    type = IAPProductType.Subscription,
                    id = ExperimentKonfig.yearProductId.ifEmpty {
                        // Used only when ExperimentKonfig.yearProductId is empty, for example when
                        // no remote value is available.
                        getString(R.string.billing_sub_year)
                    },
                    meValue = "ia9s79"
                ),
                IAPProduct(
                    type = IAPProductType.Subscription,
                    id = getString(R.string.billing_sub_sale_off),
                    meValue = "ia9s79"
                ),
                IAPProduct(
                    type = IAPProductType.InApp,
                    id = ExperimentKonfig.miniPackageId.ifEmpty {
                        getString(R.string.billing_inapp_mini_package)
                    },
                    meValue = "a2mw1f"
                )
            ),
            BillingConstants
        )
    }

    /**
     * Tracking is configured only in the main process, but ads are configured in every process.
     */
    private fun configureFrameworks() {
        if (isMainProcess()) {
            val tracking = Fox.tracking
            tracking.configure(
                this,
                "com.game.console.emulator",
                AdjustTokenConstants,
                FirebaseConstants,
                getString(R.string.tracking_url)
            )
        }

        // Passes AdsConstants and a list of six activity classes to the ads configuration.
        Fox.ads.configure(
            AdsConstants, listOf(
                LauncherActivity::class.java,
                SubscriptionActivity::class.java,
                StorageFrameworkPickerLauncher::class.java,
                StartedActivity::class.java,
                IntroActivity::class.java,
                SaleOffHolidayActivity::class.java
            )
        )
    }

    private fun trackingFirstOpenApp() {
        // The first-open event is logged once and then blocked by the stored flag, while
        // isFirstContainAdClick is reset to true on every application start.
        if (!PrefManager.hadTrackFirstTimeOpen) {
            Fox.tracking.logCustomEvent(bundleOf("adjust" to ""))
            PrefManager.hadTrackFirstTimeOpen = true
        }
        PrefManager.isFirstContainAdClick = true
    }
}
