package com.app.bebinim.data.api

import com.app.bebinim.data.model.ArchiveMoviesResponse
import com.app.bebinim.data.model.ArtistsResponse
import com.app.bebinim.data.model.MusicCategoriesResponse
import com.app.bebinim.data.model.MusicResponse
import com.app.bebinim.data.model.RadioStationsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The archive: music, artists, radio stations, and the movies and serials of a movie lobby. */
interface ArchiveApiService {
    /** sortBy is "popular" (most played first) or "newest"; search matches title or artist. */
    @GET("archive/music")
    suspend fun getAllMusic(
        @Query("limit") limit: Int,
        @Query("search") search: String? = null,
        @Query("sortBy") sortBy: String? = null,
        @Query("artist") artist: String? = null
    ): Response<MusicResponse>

    @GET("archive/music/categories")
    suspend fun getMusicCategories(): Response<MusicCategoriesResponse>

    @GET("archive/music/categories/{id}")
    suspend fun getMusicByCategory(@Path("id") categoryId: String): Response<MusicResponse>

    @GET("archive/artists")
    suspend fun getArtists(@Query("limit") limit: Int): Response<ArtistsResponse>

    @GET("archive/radio")
    suspend fun getRadioStations(): Response<RadioStationsResponse>

    @GET("archive/movies")
    suspend fun getMovies(@Query("page") page: Int, @Query("search") search: String): Response<ArchiveMoviesResponse>
}
