/*
 * Argument-free serializable navigation key; as a data object, all uses share one instance.
 */
package com.example.guardiaodefaturasapp

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
internal data object Lojas : NavKey
