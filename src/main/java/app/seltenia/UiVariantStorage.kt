/*
 * Keeps a UI variant in key-value storage, and uses the class locator to check whether either
 * modern UI class is present.
 */
package app.seltenia

import app.consent2.ClassNames
import codec.StringCodec
import locator.ClassLocator
import models.UiVariant
import storage.KeyValueStorage
import storage.StorageKey

internal class UiVariantStorage constructor(private val classLocator: ClassLocator, private val keyValueStorage: KeyValueStorage) : UiVariantProvider {
    override fun getVariant(): UiVariant? {
        // Reads the entry once: it is removed after decoding, so a second call returns null.
        // valueOf throws on an unknown name.
        return keyValueStorage.get(StorageKey.UI_VARIANT.key(), null)
            ?.let { StringCodec.decode(it) }
            ?.also { keyValueStorage.remove(StorageKey.UI_VARIANT.key()) }
            ?.let { UiVariant.valueOf(it) }
    }

    override fun setVariant(variant: UiVariant) {
        keyValueStorage.put(StorageKey.UI_VARIANT.key(), variant.name)
    }

    override fun isAvailable(): Boolean =
        classLocator.hasClass(ClassNames.MODERN_UI_COMPOSE) || classLocator.hasClass(
            ClassNames.MODERN_UI_VIEWS
        )
}
