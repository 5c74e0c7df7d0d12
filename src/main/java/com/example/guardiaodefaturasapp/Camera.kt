/*
 * Argument-free serializable navigation key; being a data object, every reference is one instance.
 */
package com.example.guardiaodefaturasapp

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
internal data object Camera : NavKey
