package com.project.aimotech.phomemom110.d30.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.project.aimotech.phomemom110.d30.db.dao.TemplateDao;

/**
 * The D30 part's own Room database: the labels saved and printed while offline. Callers get it
 * through getInstance so the whole process shares one instance.
 */
public abstract class D30AppDatabase extends RoomDatabase {

    public abstract TemplateDao templateDao();

    private static volatile D30AppDatabase INSTANCE;

    public static D30AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (D30AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room
                            .databaseBuilder(context.getApplicationContext(), D30AppDatabase.class, DATABASE_NAME)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public static final String DATABASE_NAME = "aimotech_d30";
}
