/*
 * Room entity for one faturas row. Inserting with the default id 0 lets Room assign the key, and
 * the nullable properties map to nullable columns.
 */
package com.example.guardiaodefaturasapp.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "faturas")
data class Fatura(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val nomeLoja: String,
    val data: Long,
    val caminhoFoto: String,
    val numeroFatura: String? = null,
    val dataFimGarantia: Long? = null
)
