/*
 * Implements DataRepository over a Room AppDatabase. Every call is forwarded unchanged to one of
 * the two DAOs, which are taken from the database once at construction. Nothing is cached,
 * switched to another thread or caught here, so DAO results and exceptions reach callers as they
 * are.
 */
package com.example.guardiaodefaturasapp.data

import com.example.guardiaodefaturasapp.data.database.AppDatabase
import com.example.guardiaodefaturasapp.data.database.Fatura
import com.example.guardiaodefaturasapp.data.database.FaturaDao
import com.example.guardiaodefaturasapp.data.database.Loja
import com.example.guardiaodefaturasapp.data.database.LojaDao
import kotlinx.coroutines.flow.Flow

class DefaultDataRepository(private val database: AppDatabase) : DataRepository {

    private val faturaDao: FaturaDao = database.faturaDao()
    private val lojaDao: LojaDao = database.lojaDao()

    /**
     * Because this is a getter, each read calls getAll again and returns a new Flow. Each
     * collector runs its own query and gets a fresh list whenever faturas changes.
     */
    override val faturasFlow: Flow<List<Fatura>>
        get() = faturaDao.getAll()

    override val lojasFlow: Flow<List<Loja>>
        get() = lojaDao.getAll()

    override suspend fun getFaturaById(id: Int): Fatura? {
        return faturaDao.getById(id)
    }

    override suspend fun insertFatura(fatura: Fatura) {
        faturaDao.insert(fatura)
    }

    override suspend fun updateFatura(fatura: Fatura) {
        faturaDao.update(fatura)
    }

    override suspend fun deleteFatura(fatura: Fatura) {
        faturaDao.delete(fatura)
    }

    override suspend fun insertLoja(loja: Loja) {
        lojaDao.insert(loja)
    }

    override suspend fun deleteLoja(loja: Loja) {
        lojaDao.delete(loja)
    }
}
