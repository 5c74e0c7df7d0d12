package com.example.guardiaodefaturasapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the window draws behind the system bars before any UI is
        // composed.
        enableEdgeToEdge()

        setContent {
            LumarWalletMainApp()
        }
    }
}
