/*
 * Room DAO for lojas. getAll emits the rows sorted by nome and emits again after each change.
 * delete matches by id.
 */
package com.example.guardiaodefaturasapp.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LojaDao {
    @Query("SELECT * FROM lojas ORDER BY nome ASC")
    fun getAll(): Flow<List<Loja>>

    @Insert
    suspend fun insert(loja: Loja)

    @Delete
    suspend fun delete(loja: Loja)
}
