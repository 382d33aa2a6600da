/*
 * Fetches ranking data from the remote API (the leaderboard, the caller's own rank, and another
 * user's public profile) and turns each reply into a Kotlin Result rather than throwing. All three
 * methods follow the same path on the IO dispatcher: make the call, check the HTTP status, then
 * accept the body only if its status is "success" and its data is non-null. Every other outcome,
 * including a thrown exception, becomes a failure and is logged under TAG.
 */
package com.app.bebinim.data.repository

import android.util.Log
import com.app.bebinim.data.api.BebinimApiService
import com.app.bebinim.data.model.LeaderboardResponse
import com.app.bebinim.data.model.MyRankResponse
import com.app.bebinim.data.model.UserPublicProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository for ranking and leaderboard operations
 */
class RankingRepository(
    private val apiService: BebinimApiService
) {
    private val TAG = "RankingRepository"

    /**
     * Get leaderboard rankings
     */
    suspend fun getLeaderboard(): Result<LeaderboardResponse> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getLeaderboard()
            
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx reply can still fail: for example, status "error" with message "X" yields
                // a failure carrying "X", and a missing body falls back to a fixed message.
                if (body?.status == "success" && body.data != null) {
                    Result.success(body.data)
                } else {
                    Result.failure(Exception(body?.message ?: "خطای ناشناخته"))
                }
            } else {
                // For non-2xx replies, only the status code is logged. The caller gets a fixed
                // per-method message, not the server's text.
                Log.e(TAG, "HTTP error: ${response.code()}")
                Result.failure(Exception("خطا در دریافت لیدربورد"))
            }
        } catch (e: Exception) {
            // Exceptions thrown by the call or during parsing are returned unchanged inside the
            // failure, so callers can inspect their type.
            Log.e(TAG, "Exception in getLeaderboard", e)
            Result.failure(e)
        }
    }

    /**
     * Get current user's rank
     */
    suspend fun getMyRank(token: String): Result<MyRankResponse> = withContext(Dispatchers.IO) {
        try {
            // The raw token gets a "Bearer " prefix here, so callers pass it without one.
            val response = apiService.getMyRank("Bearer $token")
            
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.status == "success" && body.data != null) {
                    Result.success(body.data)
                } else {
                    Result.failure(Exception(body?.message ?: "خطای ناشناخته"))
                }
            } else {
                Log.e(TAG, "HTTP error: ${response.code()}")
                Result.failure(Exception("خطا در دریافت رنک"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in getMyRank", e)
            Result.failure(e)
        }
    }

    /**
     * Get another user's public profile
     */
    suspend fun getUserPublicProfile(userId: String): Result<UserPublicProfile> = withContext(Dispatchers.IO) {
        try {
            // The userId is passed unchanged and needs no token, unlike getMyRank.
            val response = apiService.getUserPublicProfile(userId)
            
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.status == "success" && body.data != null) {
                    Result.success(body.data)
                } else {
                    Result.failure(Exception(body?.message ?: "خطای ناشناخته"))
                }
            } else {
                Log.e(TAG, "HTTP error: ${response.code()}")
                Result.failure(Exception("خطا در دریافت پروفایل"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in getUserPublicProfile", e)
            Result.failure(e)
        }
    }
}
