/*
 * Provides one process-wide Room database stored under DATABASE_NAME, with one accessor per
 * table's data-access object and the schema step from version 1 to version 2. getInstance builds
 * the database lazily with MIGRATION_1_2 registered, so an existing version 1 file is upgraded the
 * first time it is opened.
 */
package com.project.aimotech.phomemom110.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.project.aimotech.phomemom110.db.dao.SearchHistoryDao;
import com.project.aimotech.phomemom110.db.dao.TempletDao;
import com.project.aimotech.phomemom110.db.dao.TypefaceDao;
import com.project.aimotech.phomemom110.db.dao.TypefaceSortDao;
import com.project.aimotech.phomemom110.db.dao.UserIndustryDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract TypefaceDao typefaceDao();

    public abstract TypefaceSortDao typefaceSortDao();

    public abstract TempletDao templetDao();

    public abstract SearchHistoryDao searchHistoryDao();

    public abstract UserIndustryDao userIndustryDao();

    /**
     * Volatile so that a thread reading a non-null INSTANCE without taking the lock also sees a
     * fully built database.
     */
    private static volatile AppDatabase INSTANCE;

    /**
     * The outer null check skips locking once the database exists; the inner check stops two
     * threads that both saw null from each building one. The application context is used so the
     * singleton holds no Activity.
     */
    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room
                            .databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                            .addMigrations(MIGRATION_1_2)
                            .build();
                }
            }
        }
        return INSTANCE;
    }


    public static final String DATABASE_NAME = "aimotech";


    // Drops the obsolete tables and creates the typeface, typeface sort and user industry tables.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Only typeface, typefaceSort and userIndustry are created here, so templet and
            // searchhistory must already match the version 2 schema, or Room's validation after
            // this method rejects the upgrade.
            database.execSQL("DROP TABLE printhistory");
            database.execSQL("DROP TABLE industry");
            database.execSQL("DROP TABLE oauth");
            database.execSQL("CREATE TABLE IF NOT EXISTS typeface (" +
                    "`TypefaceId` INTEGER not null PRIMARY KEY," +
                    "`TypefaceName` TEXT," +
                    "`SortId` INTERGER not null" +
                    ")");

            database.execSQL("CREATE TABLE IF NOT EXISTS typefaceSort (" +
                    "`SortId` INTEGER not null PRIMARY KEY," +
                    "`SortName` TEXT" +
                    ")");

            database.execSQL("CREATE TABLE IF NOT EXISTS userIndustry (" +
                    "`IndustryId` INTEGER not null PRIMARY KEY," +
                    "`IndustryName` TEXT" +
                    ")");
        }
    };


}
