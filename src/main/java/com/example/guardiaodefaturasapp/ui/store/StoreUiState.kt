/*
 * Holds the three states of the store screen: loading, the loaded store list, or the error that
 * ended loading.
 */
package com.example.guardiaodefaturasapp.ui.store

import com.example.guardiaodefaturasapp.data.database.Loja

sealed interface StoreUiState {
    data class Success(val stores: List<Loja>) : StoreUiState
    object Loading : StoreUiState
    data class Error(val throwable: Throwable) : StoreUiState
}
