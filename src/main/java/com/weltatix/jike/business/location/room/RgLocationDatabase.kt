/*
 * Keeps one Room database of countries, provinces and cities, built on first use and seeded by
 * copying a bundled location.db asset, and hands out repositories over it. Each repo getter pairs
 * a callable that calls getDatabase with a mapper that picks the DAO, so the database is fetched
 * inside that callable rather than when the repo is created. The asset copy runs before
 * Room.databaseBuilder is called.
 */
package com.weltatix.jike.business.location.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.FileUtil
import com.weltatix.jike.core.util.AppDirectories
import com.weltatix.jike.core.util.RxUtils
import io.reactivex.functions.Function
import java.io.File

abstract class RgLocationDatabase : RoomDatabase() {
    companion object {
        @JvmStatic
        fun getCountryRepo(): CountryRepo {
            val countryDaoObs = RxUtils.rxCreateFromCallable(CountryDbCallable)
                    .map(CountryDaoMapper)
            return CountryRepo(countryDaoObs)
        }

        @JvmStatic
        fun getProvinceRepo(): ProvinceRepo {
            val provinceDaoObs = RxUtils.rxCreateFromCallable(ProvinceDbCallable)
                    .map(ProvinceDaoMapper)
            return ProvinceRepo(provinceDaoObs)
        }

        @JvmStatic
        fun getCityRepo(): CityRepo {
            val cityDaoObs = RxUtils.rxCreateFromCallable(CityDbCallable)
                    .map(CityDaoMapper)
            return CityRepo(cityDaoObs)
        }

        /**
         * The first check skips the lock once the database is built. The second check, inside
         * synchronized, stops two threads that both saw null from building two databases.
         */
        fun getDatabase(): RgLocationDatabase = instance ?: synchronized(this) {
            instance ?: buildDatabase(ServiceHub.application)
                    .also { instance = it }
        }

        /**
         * Volatile, so a thread taking the unlocked first check sees the instance written by
         * another thread.
         */
        @Volatile
        private var instance: RgLocationDatabase? = null

        // Seeds the database file from the bundled asset when it does not exist yet
        private fun buildDatabase(context: Context): RgLocationDatabase {
            val locationDbFile = AppDirectories.getDatabaseFile("location.db")
            // If no file path is returned, nothing is copied and Room builds the database as
            // usual.
            locationDbFile?.run {
                // An existing file is kept, so the asset is copied only on the first build.
                if (!exists()) {
                    copyAssetDatabase(ServiceHub.application, this)
                }
            }
            // When a version change has no migration, Room drops and recreates the tables instead
            // of failing.
            return Room.databaseBuilder(context,
                    RgLocationDatabase::class.java, "location.db")
                    .fallbackToDestructiveMigration()
                    .build()
        }

        private fun copyAssetDatabase(context: Context, file: File) {
            // AssetManager.open throws if the asset is missing, which makes buildDatabase fail.
            val stream = context.assets.open("location.db")
            // the databases folder does not exist before the app's first database
            file.parentFile?.mkdirs()
            FileUtil.writeStreamToFile(stream, file)
        }

        /**
         * The three callables all return the shared instance from getDatabase; only the DAO
         * mappers after them differ.
         */
        private object CountryDbCallable : AsyncTask<RgLocationDatabase> {
            override fun call(): RgLocationDatabase {
                return getDatabase()
            }
        }

        private object CountryDaoMapper : Function<RgLocationDatabase, CountryDao> {
            override fun apply(it: RgLocationDatabase): CountryDao {
                return it.countryDao()
            }
        }

        private object ProvinceDbCallable : AsyncTask<RgLocationDatabase> {
            override fun call(): RgLocationDatabase {
                return getDatabase()
            }
        }

        private object ProvinceDaoMapper : Function<RgLocationDatabase, ProvinceDao> {
            override fun apply(it: RgLocationDatabase): ProvinceDao {
                return it.provinceDao()
            }
        }

        private object CityDbCallable : AsyncTask<RgLocationDatabase> {
            override fun call(): RgLocationDatabase {
                return getDatabase()
            }
        }

        private object CityDaoMapper : Function<RgLocationDatabase, CityDao> {
            override fun apply(it: RgLocationDatabase): CityDao {
                return it.cityDao()
            }
        }
    }

    abstract fun countryDao(): CountryDao
    abstract fun provinceDao(): ProvinceDao
    abstract fun cityDao(): CityDao
}
