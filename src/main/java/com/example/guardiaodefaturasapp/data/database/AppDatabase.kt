/*
 * Defines the Room database that holds the lojas and faturas tables at schema version 2.
 * getDatabase hands out one shared instance.
 */
package com.example.guardiaodefaturasapp.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Loja::class, Fatura::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun faturaDao(): FaturaDao
    abstract fun lojaDao(): LojaDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Using the application context keeps the database from holding a shorter-lived
                // context. The destructive fallback makes Room drop and recreate the tables,
                // losing their rows, when there is no migration path to version 2.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "faturas_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
