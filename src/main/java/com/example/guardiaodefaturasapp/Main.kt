package com.example.guardiaodefaturasapp

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * The root destination; the back stack starts with this single instance.
 */
@Serializable
internal data object Main : NavKey
