/*
 * Declares the server endpoints as Retrofit methods and holds one shared Retrofit instance that
 * builds their implementations. Callers get a service from retrofit.create, build a Call from form
 * fields, path parts or query values, and enqueue it. Each response is parsed into JsonModel, or
 * for findIdPw kept as a raw String.
 */
package com.calneren.wekimeki.network;

import com.calneren.wekimeki.manager.Urls;
import com.calneren.wekimeki.network.model.JsonModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {

    /**
     * Interface fields are static and final, so this is built once, from Urls.API_BASE_URL, when
     * the field is first used. Converters are tried in order: the scalars one takes String bodies
     * and Gson takes JsonModel.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Urls.API_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Fills owner and repo into the relative path, resolves it against the base URL and parses a
     * list of JsonModel.
     */
    @GET("repos/{owner}/{repo}/contributors")
    Call<List<JsonModel>> post(
            @Path("owner") String owner,
            @Path("repo") String repo
    );

    /**
     * A GET request with app_key added as a query parameter.
     */
    @GET("version/android")
    Call<JsonModel> version(
            @Query("app_key") String appKey
    );

    @FormUrlEncoded
    @POST("register")
    Call<JsonModel> register(
            @Field("mem_userid") String memUserid,
            @Field("mem_email") String memEmail,
            @Field("mem_password") String memPassword,
            @Field("mem_password_re") String memPasswordRe,
            @Field("mem_nickname") String memNickname,
            @Field("mem_device_token") String memDeviceToken,
            @Field("mem_device_type") String memDeviceType,
            @Field("mem_device_category") String memDeviceCategory,
            @Field("app_key") String appKey
    );

    @FormUrlEncoded
    @POST("login")
    Call<JsonModel> login(
            @Field("mem_userid") String memUserid,
            @Field("mem_password") String memPassword,
            @Field("mem_device_token") String memDeviceToken,
            @Field("mem_device_type") String memDeviceType,
            @Field("mem_device_category") String memDeviceCategory,
            @Field("app_key") String appKey
    );

    /**
     * The return type is String, so the scalars converter hands back the body unparsed.
     */
    @FormUrlEncoded
    @POST("findaccount")
    Call<String> findIdPw(
            @Field("findtype") String findType,
            @Field("idpw_email") String idpwEmail
    );

    @FormUrlEncoded
    @POST("mypage")
    Call<JsonModel> myPage(
            @Field("access_token") String accessToken,
            @Field("app_key") String appKey
    );

    @FormUrlEncoded
    @POST("membermodify/email_modify")
    Call<JsonModel> emailModify(
            @Field("mem_email") String memEmail,
            @Field("access_token") String accessToken
    );

    @FormUrlEncoded
    @POST("membermodify/nickname_modify")
    Call<JsonModel> nicknameModify(
            @Field("mem_nickname") String memNickname,
            @Field("access_token") String accessToken
    );

    @FormUrlEncoded
    @POST("membermodify/password_modify")
    Call<JsonModel> passwordModify(
            @Field("cur_password") String curPassword,
            @Field("new_password") String newPassword,
            @Field("new_password_re") String newPasswordRe,
            @Field("access_token") String accessToken
    );

    @FormUrlEncoded
    @POST("membermodify/open_profile_modify")
    Call<JsonModel> openProfileModify(
            @Field("mem_open_profile") String memOpenProfile,
            @Field("access_token") String accessToken
    );

    /**
     * mem_receive_push carries the on/off state as a string; SetupFragment sends "1" or "0".
     */
    @FormUrlEncoded
    @POST("membermodify/receive_push_modify")
    Call<JsonModel> receivePushModify(
            @Field("mem_receive_push") String memReceivePush,
            @Field("access_token") String accessToken,
            @Field("app_key") String appKey
    );

    @FormUrlEncoded
    @POST("membermodify/receive_reply_push_modify")
    Call<JsonModel> receiveReplyPushModify(
            @Field("mem_receive_reply_push") String memReceiveReplyPush,
            @Field("access_token") String accessToken,
            @Field("app_key") String appKey
    );

}
