package com.example.guardiaodefaturasapp

import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay

import com.example.guardiaodefaturasapp.ui.add_fatura.AddFaturaScreen
import com.example.guardiaodefaturasapp.ui.camera.CameraScreen
import com.example.guardiaodefaturasapp.ui.edit_fatura.EditFaturaScreen
import com.example.guardiaodefaturasapp.ui.main.MainScreen
import com.example.guardiaodefaturasapp.ui.store.StoreScreen

@Composable
fun MainNavigation() {
    // The stack starts with Main alone, so Main is the root screen every other entry is pushed
    // above.
    val navBackStack = rememberNavBackStack(Main)

    // removeLastOrNull returns null instead of throwing, so an extra back press on an empty stack
    // does nothing.
    NavDisplay(
        backStack = navBackStack,
        onBack = {
            navBackStack.removeLastOrNull() // Navigate back when the back button is pressed
        },
        entryProvider = entryProvider {
            entry<Main> { // Creates an entry of type Main
                // Whatever key MainScreen passes is pushed as is, so MainScreen chooses the
                // destination.
                MainScreen(
                    onRequestNav = { request -> // lambda is referred to as the onRequestNav parameter in MainScreen
                        navBackStack.add(request) // Add the request to the back stack when it is received from MainScreen
                    },
                    modifier = Modifier.safeDrawingPadding()
                )
            }

            entry<Lojas> {
                StoreScreen(
                    onRequestNav = { navBackStack.removeLastOrNull() },
                    modifier = Modifier.safeDrawingPadding()
                )
            }

            // Camera only ever pushes AddFatura, which is what AddFatura's double pop relies on.
            entry<Camera> {
                CameraScreen(
                    onNavigateToAddFatura = { photoPath: String -> // lambda is referred to as the onNavigateToAddFatura parameter in CameraScreen
                        navBackStack.add(AddFatura(photoPath)) // Add the request to the back stack when it is received from CameraScreen
                    },
                    onBack = { navBackStack.removeLastOrNull() },
                    modifier = Modifier.safeDrawingPadding()
                )
            }

            // The photo path travels inside the key, so the screen gets it from the back stack
            // entry itself. The double pop below is only correct while AddFatura is always pushed
            // directly on top of Camera.
            entry<AddFatura> { key ->
                AddFaturaScreen(
                    photoPath = key.photoPath,
                    // Pops both this screen and the camera screen below it
                    onSaveSuccess = { navBackStack.removeLastOrNull(); navBackStack.removeLastOrNull() },
                    onBackClick = { navBackStack.removeLastOrNull() },
                    modifier = Modifier.safeDrawingPadding()
                )
            }

            entry<EditFatura> { key ->
                EditFaturaScreen(
                    faturaId = key.faturaId,
                    onBackClick = { navBackStack.removeLastOrNull() },
                    onSaveSuccess = { navBackStack.removeLastOrNull() },
                    modifier = Modifier.safeDrawingPadding()
                )
            }
        }
    )
}
