/*
 * Turns the repository's store list into a StateFlow of screen states and runs add and delete
 * requests in viewModelScope coroutines. Each emitted list becomes Success, an upstream failure
 * becomes Error, and Loading holds until the first list arrives.
 */
package com.example.guardiaodefaturasapp.ui.store

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.guardiaodefaturasapp.data.DataRepository
import com.example.guardiaodefaturasapp.data.database.Loja

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class StoreScreenViewModel(
    private val repository: DataRepository
) : ViewModel() {

    /**
     * Collection of lojasFlow stops 5000 ms after the last subscriber leaves, so a short gap such
     * as a screen rotation does not restart it.
     */
    val uiState: StateFlow<StoreUiState> = repository.lojasFlow
        .map<List<Loja>, StoreUiState> {
            StoreUiState.Success(it)
        }
        .catch { emit(StoreUiState.Error(it)) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = StoreUiState.Loading
        )

    fun addStore(nome: String) {
        // Input that is blank, such as "  ", is dropped; otherwise " Ana " is saved as "Ana".
        if (nome.isBlank()) return
        viewModelScope.launch {
            repository.insertLoja(Loja(nome = nome.trim()))
        }
    }

    fun deleteStore(loja: Loja) {
        viewModelScope.launch {
            repository.deleteLoja(loja)
        }
    }
}
