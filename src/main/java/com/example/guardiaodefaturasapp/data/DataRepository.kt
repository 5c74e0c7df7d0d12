/*
 * Declares what callers can do with Fatura and Loja records. Each kind has a Flow that exposes its
 * full list, plus suspend writes. Only Fatura has lookup by id and update.
 */
package com.example.guardiaodefaturasapp.data

import com.example.guardiaodefaturasapp.data.database.Fatura
import com.example.guardiaodefaturasapp.data.database.Loja
import kotlinx.coroutines.flow.Flow

interface DataRepository {
    // Faturas
    val faturasFlow: Flow<List<Fatura>>
    suspend fun getFaturaById(id: Int): Fatura?
    suspend fun insertFatura(fatura: Fatura)
    suspend fun updateFatura(fatura: Fatura)
    suspend fun deleteFatura(fatura: Fatura)

    // Lojas
    val lojasFlow: Flow<List<Loja>>
    suspend fun insertLoja(loja: Loja)
    suspend fun deleteLoja(loja: Loja)
}
