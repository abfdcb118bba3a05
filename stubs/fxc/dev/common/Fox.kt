// Stand-in for the maker's common library (fxc.dev.common), written from its callers in this project:
// the entry point that the ads, billing and tracking layers hang their extension properties on.
package fxc.dev.common

import android.app.Application
import android.content.Context
import androidx.startup.Initializer

object Fox {
    lateinit var application: Application
        private set

    internal fun attach(application: Application) {
        this.application = application
    }
}

/** Registered under androidx.startup's InitializationProvider, so Fox knows the application before Application.onCreate. */
class FoxInitializer : Initializer<Fox> {
    override fun create(context: Context): Fox = Fox.apply { attach(context.applicationContext as Application) }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
