package de.garmemex.hitradioffh.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import de.garmemex.hitradioffh.misc.Event

class MainHostViewModel : ViewModel() {
    private val _loginRequested = MutableLiveData<Event<Unit>>()
    val loginRequested: LiveData<Event<Unit>> = _loginRequested

    /** The user wants to log in (e.g. to bookmark a song). */
    fun onLoginTapped() {
        _loginRequested.value = Event(Unit)
    }
}
