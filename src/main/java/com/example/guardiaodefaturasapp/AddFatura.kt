/*
 * Serializable navigation key for adding a fatura, carrying a photo path string.
 */
package com.example.guardiaodefaturasapp

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
internal data class AddFatura(val photoPath: String) : NavKey
