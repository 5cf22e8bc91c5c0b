/*
 * Subclasses the library's AudioOutputController, passing the context through and changing
 * nothing.
 */
package de.valbenix.radioapp.player

import android.content.Context

import de.ralnelin.audio.AudioOutputController

class ValbeNixAudioOutputController(context: Context):AudioOutputController(context)
