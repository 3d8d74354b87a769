package app.readinglist

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Gives the app's reading list, as app.di2.AppModule.createReadingListRepository provides it, to
 * code that is not injected.
 */
class ReadingListRepositoryFactory(private val context: Context) {

    /**
     * Installed in the singleton component, so this gives the same binding that injected code
     * gets.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ReadingListRepositoryEntryPoint {
        fun readingListRepository(): ReadingListRepository
    }

    /**
     * The context only serves to reach the application's Hilt component.
     */
    fun create(): ReadingListRepository =
        EntryPointAccessors.fromApplication(context, ReadingListRepositoryEntryPoint::class.java)
            .readingListRepository()
}
