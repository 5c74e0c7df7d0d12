/*
 * The launcher activity turns on edge-to-edge drawing, then sets a Compose tree whose root
 * Scaffold hosts MainNavigation.
 */
package com.example.guardiaodefaturasapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so edge-to-edge applies before any content is composed.
        enableEdgeToEdge()

        setContent {
            LumarWalletMainApp()
        }
    }
}

@Composable
fun LumarWalletMainApp() {
    // The Scaffold's inner padding lambda parameter is unused, so MainNavigation gets no insets
    // from it.
    Scaffold { MainNavigation() }
}
