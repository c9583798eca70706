/*
 * Declares the user endpoints as a Retrofit interface and builds a new Retrofit instance on every
 * call. The base URL and the client are therefore read from RequestClient at that moment, so an
 * environment switch applies to the next request. Responses come as RxJava 2 Observables of
 * Response, so an HTTP error arrives as a Response with an error code rather than through onError.
 */
package com.ximalaya.huibenguan.android.network

import com.google.gson.JsonObject
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The user API: the signed-in user's profile. Requests go through the app's HTTP client (whose
 * interceptor names the signed-in user) to the app's servers.
 */
object UserApi {

    private interface Service {
        @GET("user/info")
        fun login(): Observable<Response<UserInfo>>

        @FormUrlEncoded
        @POST("user/update")
        fun updateUserInfo(
            @Field("nickname") nickname: String?,
            @Field("userSex") userSex: String?,
            @Field("birthday") birthday: String?,
            @Field("babyHeaderUrl") babyHeaderUrl: String?
        ): Observable<Response<JsonObject>>
    }

    private fun service(): Service {
        val client = RequestClient.getInstance()
        return Retrofit.Builder()
            .baseUrl(client.env.baseUrl.trimEnd('/') + "/")
            .client(client.getHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Service::class.java)
    }

    /** The signed-in user's profile; the session is the one the passport login opened. */
    fun login(): Observable<Response<UserInfo>> = service().login()

    /** Changes the fields that are not null; the answer holds the stored profile. */
    fun updateUserInfo(nickname: String?, userSex: String?, birthday: String?, babyHeaderUrl: String?): Observable<Response<JsonObject>> =
        service().updateUserInfo(nickname, userSex, birthday, babyHeaderUrl)
}
