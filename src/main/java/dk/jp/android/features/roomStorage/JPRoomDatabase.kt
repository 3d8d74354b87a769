/*
 * Holds one shared Room database for the app, whose data access objects come from abstract
 * accessors that Room implements. getDatabase builds the database on the first call and returns
 * null when building throws.
 */
package dk.jp.android.features.roomStorage

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.dao.ArticleDao
import app.dao.ConfigDao
import app.dao.EidDao
import app.dao.FrontpageDao
import app.dao.MenuDao
import app.dao.ReadingListDao
import app.dao.ServicePageDao
import app.dao.ZoneDao
import dk.jp.common.JPLog

abstract class JPRoomDatabase : RoomDatabase() {

    abstract fun articleDao(): ArticleDao
    abstract fun articleInReadingListDao(): ReadingListDao
    abstract fun frontpageDao(): FrontpageDao
    abstract fun jobAdsDao(): ZoneDao
    abstract fun menuDao(): MenuDao
    abstract fun podcastDao(): EidDao
    abstract fun readingListDao(): ConfigDao
    abstract fun servicePageDao(): ServicePageDao

    companion object {
        /**
         * Volatile, so a database stored by one thread is seen by threads that read it without
         * taking the lock.
         */
        @Volatile
        private var instance: JPRoomDatabase? = null

        fun getDatabase(context: Context): JPRoomDatabase? {
            return instance ?: synchronized(this) {
                try {
                    // Uses the application context so the database never holds on to an activity;
                    // fallbackToDestructiveMigration drops and recreates the tables when the
                    // schema version changes, instead of failing.
                    Room.databaseBuilder(
                        context.applicationContext,
                        JPRoomDatabase::class.java,
                        "word_database"
                    ).fallbackToDestructiveMigration().build().also { instance = it }
                } catch (e: Exception) {
                    // The error is logged and null is returned, and instance stays null, so a
                    // later call tries the build again.
                    JPLog.d(Firebase.crashlytics, "JPRoomDatabase", e, "")
                    null
                }
            }
        }

    }
}
