/*
 * Holds the state of the invoice-entry screen. It exposes the saved stores for a picker, stores a
 * new Fatura, and can add a store on the fly. Both writes run on viewModelScope, so they stop if
 * the ViewModel is cleared. A save reports its outcome once through saveStatus. quickAddStore
 * reports nothing, and the new store shows up only when lojas re-emits.
 */
package com.example.guardiaodefaturasapp.ui.add_fatura

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.guardiaodefaturasapp.data.DataRepository
import com.example.guardiaodefaturasapp.data.database.Fatura
import com.example.guardiaodefaturasapp.data.database.Loja
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AddFaturaViewModel(
    private val repository: DataRepository
) : ViewModel() {

    companion object {
        private const val STANDARD_EXIT_TIMEOUT = 5000L
    }

    /**
     * WhileSubscribed(5000) keeps the query alive for 5 s after the last collector leaves, so a
     * short gap such as a rotation does not restart it. The list stays empty until the first
     * result arrives.
     */
    val lojas: StateFlow<List<Loja>> = repository.lojasFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(STANDARD_EXIT_TIMEOUT),
        initialValue = emptyList()
    )

    // SharedFlow para avisar a interface (MVVM + Reatividade)
    private val _saveStatus = MutableSharedFlow<Boolean>()
    /**
     * No replay: a status emitted while nothing is collecting is dropped.
     */
    val saveStatus: SharedFlow<Boolean> = _saveStatus.asSharedFlow()

    fun saveFatura(
        lojaNome: String,
        purchaseDateInMillis: Long,
        photoPath: String,
        invoiceNumber: String?,
        warrantyEndDateInMillis: Long?
    ) {
        // A blank store name aborts without emitting any save status.
        if (lojaNome.isBlank()) return

        // Any exception from the insert becomes a false status. Text fields are trimmed first, so
        // " NF-9 " is stored as "NF-9".
        viewModelScope.launch {
            try {
                val novaFatura = Fatura(
                    nomeLoja = lojaNome.trim(),
                    data = purchaseDateInMillis,
                    caminhoFoto = photoPath,
                    numeroFatura = invoiceNumber?.trim(),
                    dataFimGarantia = warrantyEndDateInMillis
                )
                repository.insertFatura(novaFatura)
                _saveStatus.emit(true) // Sucesso!
            } catch (e: Exception) {
                _saveStatus.emit(false) // Falha
            }
        }
    }

    fun quickAddStore(nome: String) {
        if (nome.isBlank()) return
        viewModelScope.launch {
            repository.insertLoja(Loja(nome = nome.trim()))
        }
    }
}
