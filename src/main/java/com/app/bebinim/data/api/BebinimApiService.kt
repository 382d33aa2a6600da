/*
 * Declares the Retrofit calls for ranking, lobby tokens and support tickets. Each call suspends
 * and returns the raw Response around an ApiResponse envelope, so callers check both the HTTP
 * status and the envelope status. Calls that take an Authorization header expect the full header
 * value; the ticket repository builds it as "Bearer " plus the token.
 */
package com.app.bebinim.data.api

import com.app.bebinim.data.model.ApiResponse
import com.app.bebinim.data.model.CreateLobbyRequest
import com.app.bebinim.data.model.CreateTicketRequest
import com.app.bebinim.data.model.Department
import com.app.bebinim.data.model.JoinLobbyRequest
import com.app.bebinim.data.model.LeaderboardResponse
import com.app.bebinim.data.model.LobbyTokenResponse
import com.app.bebinim.data.model.MyRankResponse
import com.app.bebinim.data.model.ReplyRequest
import com.app.bebinim.data.model.Ticket
import com.app.bebinim.data.model.TicketDetail
import com.app.bebinim.data.model.TicketsResponse
import com.app.bebinim.data.model.UserPublicProfile
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BebinimApiService {
    @GET("api/ranking/leaderboard")
    suspend fun getLeaderboard(): Response<ApiResponse<LeaderboardResponse>>

    /**
     * Needs the caller's credentials; the leaderboard and public profiles are fetched without
     * them.
     */
    @GET("api/ranking/me")
    suspend fun getMyRank(@Header("Authorization") auth: String): Response<ApiResponse<MyRankResponse>>

    /**
     * userId fills the path segment, which Retrofit URL-encodes by default.
     */
    @GET("api/users/{userId}/public")
    suspend fun getUserPublicProfile(@Path("userId") userId: String): Response<ApiResponse<UserPublicProfile>>

    /**
     * Both lobby calls answer with a LobbyTokenResponse whose token and code may each be null.
     */
    @POST("api/lobby/create")
    suspend fun createLobbyToken(@Header("Authorization") auth: String, @Body request: CreateLobbyRequest): Response<ApiResponse<LobbyTokenResponse>>

    @POST("api/lobby/join")
    suspend fun joinLobbyToken(@Header("Authorization") auth: String, @Body request: JoinLobbyRequest): Response<ApiResponse<LobbyTokenResponse>>

    @GET("api/tickets/departments")
    suspend fun getDepartments(): Response<ApiResponse<List<Department>>>

    /**
     * Fetches one page. The reply's pagination gives that page and the total page count.
     */
    @GET("api/tickets")
    suspend fun getTickets(@Header("Authorization") auth: String, @Query("page") page: Int): Response<ApiResponse<TicketsResponse>>

    @GET("api/tickets/{id}")
    suspend fun getTicketDetail(@Header("Authorization") auth: String, @Path("id") id: String): Response<ApiResponse<TicketDetail>>

    /**
     * Reply and close both answer with the whole updated ticket detail rather than just a status.
     */
    @POST("api/tickets/{id}/reply")
    suspend fun replyToTicket(@Header("Authorization") auth: String, @Path("id") id: String, @Body request: ReplyRequest): Response<ApiResponse<TicketDetail>>

    @POST("api/tickets/{id}/close")
    suspend fun closeTicket(@Header("Authorization") auth: String, @Path("id") id: String): Response<ApiResponse<TicketDetail>>

    /**
     * Only creation answers with the short Ticket form; its id is what opens the detail.
     */
    @POST("api/tickets")
    suspend fun createTicket(@Header("Authorization") auth: String, @Body request: CreateTicketRequest): Response<ApiResponse<Ticket>>
}
