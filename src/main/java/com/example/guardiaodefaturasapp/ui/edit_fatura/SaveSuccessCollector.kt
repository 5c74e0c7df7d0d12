/*
 * Runs onSaveSuccess only when it receives true and ignores false values.
 */
package com.example.guardiaodefaturasapp.ui.edit_fatura

import kotlinx.coroutines.flow.FlowCollector

internal class SaveSuccessCollector(
    private val onSaveSuccess: () -> Unit
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            onSaveSuccess()
        }
    }
}
