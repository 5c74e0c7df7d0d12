/*
 * Drives MainActivity's camera flow under Robolectric, with answerCamera acting as the device's
 * camera app. One test takes a photo and expects two things: a single non-empty file under the
 * app's faturas folder, and the captured image on the add form. The other cancels the capture,
 * expects the capture screen to stay open, and expects Voltar to lead back to the main screen.
 */
package com.example.guardiaodefaturasapp

import android.app.Activity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = forgetProcessState()

    @Test
    fun takenPhotoIsAFileOfTheAppShownOnTheAddForm() {
        rule.takePhoto()
        rule.onNodeWithContentDescription("Fatura capturada").assertExists()
        // listFiles() returns null if the folder was never created, which fails the !! here.
        // single() then fails unless the capture left exactly one file.
        val photos = File(rule.activity.filesDir, "faturas").listFiles()!!
        assertTrue(photos.single().length() > 0)
    }

    @Test
    fun cancelledPhotoStaysAndBackReturnsToMain() {
        rule.onNodeWithContentDescription("Nova fatura").performClick()
        rule.onNodeWithText("Tirar Foto").performClick()
        // A cancelled answer writes nothing to the output URI. waitForIdle lets that result reach
        // the composition before the screen is checked.
        rule.answerCamera(Activity.RESULT_CANCELED)
        rule.waitForIdle()
        rule.onNodeWithText("Capturar Fatura").assertExists()
        rule.onNodeWithContentDescription("Voltar").performClick()
        rule.onNodeWithText("Guardião de Faturas").assertExists()
    }
}
