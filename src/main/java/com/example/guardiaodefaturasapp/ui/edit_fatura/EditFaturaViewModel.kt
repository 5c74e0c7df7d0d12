/*
 * Keeps the state of an invoice edit screen by loading one Fatura by id into fatura, sharing the
 * store list as lojas, and writing edits back through the repository. updateFatura builds a whole
 * new Fatura from the form values and reports the result on saveStatus. quickAddStore inserts a
 * store that reaches the screen through lojasFlow.
 */
package com.example.guardiaodefaturasapp.ui.edit_fatura

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.guardiaodefaturasapp.data.DataRepository
import com.example.guardiaodefaturasapp.data.database.Fatura
import com.example.guardiaodefaturasapp.data.database.Loja
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class EditFaturaViewModel(
    private val repository: DataRepository
) : ViewModel() {

    companion object {
        private const val STANDARD_EXIT_TIMEOUT = 5000L
    }

    /**
     * Collection from upstream stops 5000 ms after the last subscriber leaves, so a short
     * unsubscribe does not restart it. Until the first emission, lojas is an empty list.
     */
    val lojas: StateFlow<List<Loja>> = repository.lojasFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(STANDARD_EXIT_TIMEOUT),
        initialValue = emptyList()
    )

    private val _fatura = MutableStateFlow<Fatura?>(null)
    val fatura: StateFlow<Fatura?> = _fatura.asStateFlow()

    // SharedFlow para avisar a interface (MVVM + Reatividade)
    private val _saveStatus = MutableSharedFlow<Boolean>()
    /**
     * There is no replay, so a save result emitted while nothing collects is dropped.
     */
    val saveStatus: SharedFlow<Boolean> = _saveStatus.asSharedFlow()

    fun loadFatura(id: Int) {
        viewModelScope.launch {
            _fatura.value = repository.getFaturaById(id)
        }
    }

    fun updateFatura(
        id: Int,
        nomeLoja: String,
        dateMillis: Long,
        photoPath: String,
        numeroFatura: String?,
        dataFimGarantia: Long?
    ) {
        // A blank name returns before launch, so saveStatus gets neither true nor false.
        if (nomeLoja.isBlank()) return

        viewModelScope.launch {
            try {
                // The id selects the row to replace. Trimming turns "  Loja A " into "Loja A", and
                // a null numeroFatura stays null.
                val fatAtualizada = Fatura(
                    id = id,
                    nomeLoja = nomeLoja.trim(),
                    data = dateMillis,
                    caminhoFoto = photoPath,
                    numeroFatura = numeroFatura?.trim(),
                    dataFimGarantia = dataFimGarantia
                )
                repository.updateFatura(fatAtualizada)
                _saveStatus.emit(true) // Sucesso!
            } catch (e: Exception) {
                // Exceptions thrown while building or updating are turned into false for the
                // screen.
                _saveStatus.emit(false) // Falha
            }
        }
    }

    fun quickAddStore(nome: String) {
        // A blank name is ignored, and no result is reported in either case.
        if (nome.isBlank()) return
        viewModelScope.launch {
            repository.insertLoja(Loja(nome = nome.trim()))
        }
    }
}
