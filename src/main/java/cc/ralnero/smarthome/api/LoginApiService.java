/*
 * Declares Retrofit calls for account, scene, message and image requests. Each method takes the
 * full request URL through @Url, so no path is fixed here. The POST methods send their map or
 * model as the body through the converter set on the Retrofit instance.
 */
package cc.ralnero.smarthome.api;

import cc.ralnero.smarthome.bean.GetSceneGroupModel;
import cc.ralnero.smarthome.bean.GetSceneModel;
import cc.ralnero.smarthome.bean.LoginModel;
import cc.ralnero.smarthome.bean.MessageModel;
import cc.ralnero.smarthome.model.SceneScheduleModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LoginApiService {

    @POST
    Call<LoginModel> api_register(@Url String fullUrl, @Body Map<String, String> body);

    @POST
    Call<LoginModel> api_modifiPwd(@Url String fullUrl, @Body Map<String, String> body);

    /**
     * Sends a fixed User-Agent header for this request only, in place of the client's default.
     */
    @Headers("User-Agent:DohoClient/1.3(iPhone;iOS 12.1.4;Scale/3.00); charset=utf-8")
    @POST
    Call<LoginModel> api_user_info(@Url String fullUrl, @Body Map<String, String> body);

    @POST
    Call<GetSceneModel> get_scene(@Url String fullUrl, @Body Map<String, String> body);

    @POST
    Call<GetSceneGroupModel> get_scene_group(@Url String fullUrl, @Body Map<String, String> body);

    /**
     * Sends a whole scene group model as the body and reads the reply as a scene model.
     */
    @POST
    Call<GetSceneModel> addSceneGroup(@Url String fullUrl, @Body GetSceneGroupModel body);

    @POST
    Call<SceneScheduleModel> get_scene_schedule(@Url String fullUrl, @Body Map<String, String> body);

    /**
     * A plain GET with no body; the reply is read as a String.
     */
    @GET
    Call<String> get_image(@Url String fullUrl);

    @POST
    Call<MessageModel> getMessage(@Url String fullUrl, @Body Map<String, String> body);

    @POST
    Call<String> getExt(@Url String fullUrl, @Body Map<String, String> body);


}
