/*
 * Implements SdkFactoryContract by returning a new ConsentSdkImpl built from the given application
 * component and options.
 */
package app.consent2

import android.content.Context
import app.core.ApplicationComponent
import com.usercentrics.sdk.UsercentricsOptions

class SdkFactory : SdkFactoryContract {
    override fun create(
        application: ApplicationComponent,
        options: UsercentricsOptions,
        context: Context?,
    ): ConsentService {
        return ConsentSdkImpl(
            application = application,
            options = options,
        )
    }
}
