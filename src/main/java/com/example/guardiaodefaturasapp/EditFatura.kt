/*
 * Serializable navigation key naming the fatura to edit by its integer id.
 */
package com.example.guardiaodefaturasapp

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
internal data class EditFatura(val faturaId: Int) : NavKey
