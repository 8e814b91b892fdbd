/*
 * Declares the HTTP calls the app makes to its backend: login and logout, reading, creating,
 * replacing and patching tasks, product types, listing and patching users, facilities, and image
 * upload. Retrofit turns each method into a request against the base URL of the client it is built
 * with. The Deferred return type needs a matching call adapter on that Retrofit instance. Wrapping
 * in Response means non-2xx replies arrive as values to check rather than as exceptions.
 */
package com.nortevio.original.services.api

import com.nortevio.original.model.Image
import com.nortevio.original.model.PatchOperation
import com.nortevio.original.model.ProductType
import com.nortevio.original.model.ApiResponse
import com.nortevio.original.model.Seat
import com.nortevio.original.model.Task
import com.nortevio.original.model.User

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit endpoints. Each call returns a Deferred wrapping the HTTP Response, with a ApiResponse
 * envelope for most bodies.
 */
interface ApiService {

    @POST("v2/logout")
    fun logout(): Deferred<Response<ApiResponse<String>>>

    @GET("v2/task/{id}")
    fun getTask(@Path("id") id: Int): Deferred<Response<ApiResponse<Task>>>

    /**
     * updateTask and replaceTask send the same PUT with a full Task body; only their Kotlin names
     * differ.
     */
    @PUT("v2/task/{id}")
    fun updateTask(
        @Path("id") id: Int,
        @Body body: Task
    ): Deferred<retrofit2.Response<ApiResponse<Task>>>

    @PUT("v2/task/{id}")
    fun replaceTask(
        @Path("id") id: Int,
        @Body task: Task
    ): Deferred<retrofit2.Response<ApiResponse<Task>>>

    /**
     * These three PATCH methods build identical requests, a list of patch operations for one task,
     * so callers choose between them by name alone.
     */
    @PATCH("v2/task/{id}")
    fun patchTask(
        @Path("id") id: Int,
        @Body operations: List<PatchOperation>
    ): Deferred<retrofit2.Response<ApiResponse<Task>>>

    @PATCH("v2/task/{id}")
    fun patchTaskFields(
        @Path("id") id: Int,
        @Body operations: List<PatchOperation>
    ): Deferred<retrofit2.Response<ApiResponse<Task>>>

    @PATCH("v2/task/{id}")
    fun patchTaskStatus(
        @Path("id") id: Int,
        @Body operations: List<PatchOperation>
    ): Deferred<retrofit2.Response<ApiResponse<Task>>>

    @POST("v2/task")
    fun createTask(@Body body: Task): Deferred<Response<ApiResponse<Task>>>

    @GET("v2/product_type")
    fun getProductTypes(): Deferred<Response<ApiResponse<List<ProductType>>>>

    /**
     * The User is serialized under its SerializedName keys, so unset fields go out with their
     * default values, such as empty strings and false.
     */
    @POST("v2/login")
    fun login(@Body user: User): Deferred<Response<ApiResponse<User>>>

    /**
     * Retrofit drops null query values, so getListUser() with no arguments requests ?num=100 only.
     */
    @GET("v2/user")
    fun getListUser(
        @Query("off_duty") offDuty: Boolean? = null,
        @Query("num") num: Int? = 100,
        @Query("cursor") cursor: Int? = null
    ): Deferred<Response<ApiResponse<List<User>>>>

    @PATCH("v2/user/{id}")
    fun patchUserStatus(
        @Path("id") id: Int,
        @Body operations: List<PatchOperation>
    ): Deferred<retrofit2.Response<ApiResponse<User>>>

    @PATCH("v2/user/{id}")
    fun patchUser(
        @Path("id") id: Int,
        @Body operations: List<PatchOperation>
    ): Deferred<retrofit2.Response<ApiResponse<User>>>

    /**
     * num and cursor have no defaults here and must be passed, even if only as null.
     */
    @GET("v2/facility")
    fun getFacilities(
        @Query("num") num: Int?,
        @Query("cursor") cursor: Int?
    ): Deferred<Response<ApiResponse<List<Seat>>>>

    @GET("v2/task")
    fun getListTaskFiltered(
        @Query("num") num: Int?,
        @Query("cursor") cursor: Int?,
        @Query("progress", encoded = true) progress: String?,
        @Query("assigned_user_id") assignedUserId: Int?,
        @Query("creator_user_id") creatorUserId: Int?,
        @Query("date") date: String?
    ): Deferred<Response<ApiResponse<List<Task>>>>

    /**
     * encoded = true puts the progress string into the URL as given, so the caller must supply any
     * escaping it needs.
     */
    @GET("v2/task")
    fun getListTask(
        @Query("progress", encoded = true) progress: String? = null,
        @Query("num") num: Int? = null,
        @Query("cursor") cursor: Int? = null,
        @Query("priority") priority: Boolean? = null
    ): Deferred<Response<ApiResponse<List<Task>>>>

    /**
     * Multipart upload made of a file part and a "name" text part; the response is a bare Image
     * with no ApiResponse envelope.
     */
    @Multipart
    @POST("v2/upload/image")
    fun uploadImage(
        @Part image: MultipartBody.Part,
        @Part("name") name: RequestBody
    ): Deferred<Response<Image>>
}
