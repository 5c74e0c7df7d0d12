@file:JvmName("MainActivityKt")

package com.example.guardiaodefaturasapp

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

/**
 * Root composable for the activity; it keeps no state of its own.
 */
@Composable
fun LumarWalletMainApp() {
    Scaffold { MainNavigation() }
}
