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

    abstract fun getWordDao(): ArticleDao
    abstract fun getReadingListDao(): ReadingListDao
    abstract fun getFrontpageDao(): FrontpageDao
    abstract fun getZoneDao(): ZoneDao
    abstract fun getMenuDao(): MenuDao
    abstract fun getEidDao(): EidDao
    abstract fun getConfigDao(): ConfigDao
    abstract fun getServicePageDao(): ServicePageDao

    companion object {
        /**
         * Volatile so an instance assigned under the lock is seen by threads reading it outside
         * the lock.
         */
        @Volatile
        private var instance: JPRoomDatabase? = null

        /**
         * Returns null when building the database throws; the failure is logged and nothing is
         * cached, so a later call tries again.
         */
        fun getDatabase(context: Context): JPRoomDatabase? {
            return instance ?: synchronized(this) {
                try {
                    // The application context keeps the singleton from holding on to an Activity.
                    Room.databaseBuilder(
                        context.applicationContext,
                        JPRoomDatabase::class.java,
                        "word_database"
                    ).e().build().also { instance = it }
                } catch (e: Exception) {
                    JPLog.d(Firebase.crashlytics, "JPRoomDatabase", e, "")
                    null
                }
            }
        }

    }
}
