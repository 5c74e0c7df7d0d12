/*
 * Room entity for one lojas row. A row inserted with id 0 gets a key assigned by Room.
 */
package com.example.guardiaodefaturasapp.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "lojas")
data class Loja(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val nome: String
)
