/*
 * Room DAO for faturas. getAll emits rows sorted by nomeLoja, then by largest data first, and
 * emits again whenever the table changes. getById returns null when no row matches. update and
 * delete match rows by id.
 */
package com.example.guardiaodefaturasapp.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface FaturaDao {
    @Query("SELECT * FROM faturas ORDER BY nomeLoja ASC, data DESC")
    fun getAll(): Flow<List<Fatura>>

    @Query("SELECT * FROM faturas WHERE id = :id")
    suspend fun getById(id: Int): Fatura?

    @Insert
    suspend fun insert(fatura: Fatura)

    @Update
    suspend fun update(fatura: Fatura)

    @Delete
    suspend fun delete(fatura: Fatura)
}
