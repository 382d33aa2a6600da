/*
 * States of creating or joining a lobby; Error carries the text to show.
 */
package com.app.bebinim.viewmodel

sealed class CreateLobbyState {
    object Idle : CreateLobbyState()
    object Loading : CreateLobbyState()
    data class Error(val message: String) : CreateLobbyState()
}
