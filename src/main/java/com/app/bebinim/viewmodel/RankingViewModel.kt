/*
 * Loads the leaderboard and, on request, one user's public profile, exposing each as a read-only
 * state flow. Construction calls load(), which sets Loading, fetches the leaderboard, and fetches
 * the caller's own rank only when TokenManager holds a non-blank token. It then publishes a single
 * Success or Error. Profile loads run in their own tracked job, so loadUserProfile and
 * clearProfile can cancel an unfinished request before they replace the profile state.
 */
package com.app.bebinim.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.model.MyRankResponse
import com.app.bebinim.data.repository.RankingRepository
import com.app.bebinim.utils.TokenManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class RankingViewModel(
    private val repository: RankingRepository,
    private val tokenManager: TokenManager
) : ViewModel() {

    private val _state = MutableStateFlow<RankingState>(RankingState.Loading)
    val state: StateFlow<RankingState> = _state.asStateFlow()

    private val _profileState = MutableStateFlow<UserProfileState>(UserProfileState.Idle)
    val profileState: StateFlow<UserProfileState> = _profileState.asStateFlow()

    private var profileJob: Job? = null

    init { load() }

    fun load() {
        viewModelScope.launch {
            _state.value = RankingState.Loading
            try {
                val result = repository.getLeaderboard()
                // A failed leaderboard ends the whole load with Error, and the rank request is
                // never made.
                result.onFailure { e ->
                    _state.value = RankingState.Error(e.message ?: "خطا")
                    return@launch
                }
                // This cannot throw, because the failure case has already returned above.
                val lb = result.getOrThrow()

                // وضعیت لاگین رو از TokenManager بخون
                val token = tokenManager.getToken().first()

                var myRank: MyRankResponse? = null

                // Without a token the user counts as logged out and myRank stays null. A failed
                // rank request also gives null, not Error.
                if (!token.isNullOrBlank()) {
                    myRank = repository.getMyRank(token).getOrNull()
                }

                _state.value = RankingState.Success(
                    lb.leaderboard,
                    lb.allRanks,
                    myRank
                )
            } catch (e: Exception) {
                // Catches anything thrown outside the returned Results, such as while reading the
                // token flow.
                _state.value = RankingState.Error(e.message ?: "خطا در دریافت اطلاعات")
            }
        }
    }

    // بارگذاری پروفایل عمومی
    fun loadUserProfile(userId: String) {
        // A newer request, or closing the profile, cancels the one still loading.
        profileJob?.cancel()
        profileJob = viewModelScope.launch {
            _profileState.value = UserProfileState.Loading
            val result = repository.getUserPublicProfile(userId)
            _profileState.value = if (result.isSuccess) {
                UserProfileState.Success(result.getOrThrow())
            } else {
                UserProfileState.Error(result.exceptionOrNull()?.message ?: "خطا")
            }
        }
    }

    fun clearProfile() {
        profileJob?.cancel()
        _profileState.value = UserProfileState.Idle
    }

    /**
     * Builds a new repository and TokenManager for each ViewModel it creates, whatever modelClass
     * is requested.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RankingViewModel(
                repository = RankingRepository(RetrofitClient.apiService),
                tokenManager = TokenManager(context)
            ) as T
        }
    }
}
