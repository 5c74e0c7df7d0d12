/*
 * Backs the main screen. It exposes the invoice list, deletes invoices and runs a sync through
 * SyncManager, turning the outcome into a text in syncMessage that the screen shows and later
 * clears.
 */
package com.example.guardiaodefaturasapp.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.guardiaodefaturasapp.data.DataRepository
import com.example.guardiaodefaturasapp.data.database.Fatura
import com.example.guardiaodefaturasapp.sync.SyncManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(
    private val repository: DataRepository,
    private val syncManager: SyncManager = SyncManager()
) : ViewModel() {

    companion object {
        private const val STANDARD_EXIT_TIMEOUT = 5000L
    }

    /**
     * In the DAO's order: by store name, then newest first.
     */
    val faturas: StateFlow<List<Fatura>> = repository.faturasFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(STANDARD_EXIT_TIMEOUT),
        initialValue = emptyList()
    )

    /**
     * The outcome of the last sync, shown until the screen clears it; null when there is none.
     */
    private val _syncMessage = MutableStateFlow<String?>(null)
    val syncMessage: StateFlow<String?> = _syncMessage.asStateFlow()

    /**
     * The list updates through faturasFlow, not from here.
     */
    fun deleteFatura(fatura: Fatura) {
        viewModelScope.launch {
            repository.deleteFatura(fatura)
        }
    }

    fun syncInvoices(apiToken: String) {
        viewModelScope.launch {
            // first() takes a fresh one-shot snapshot from the repository. It does not read
            // faturas, whose value stays empty while nothing collects it.
            val result = syncManager.syncInvoices(repository.faturasFlow.first(), apiToken)
            // A failure whose exception has no message reads "Falha na sincronização: null".
            _syncMessage.value = result.fold(
                onSuccess = { "Faturas sincronizadas com sucesso." },
                onFailure = { "Falha na sincronização: ${it.message}" }
            )
        }
    }

    fun clearSyncMessage() {
        // Setting null is what closes the result dialog on the screen.
        _syncMessage.value = null
    }
}
