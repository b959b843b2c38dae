/*
 * Declares the backend's HTTP calls for Retrofit. Each method only describes a request, and
 * nothing is sent until the returned Call is executed or enqueued. Typed results are converted by
 * the Retrofit instance's converter. ResponseBody results come back raw for the caller to parse.
 */
package unnamed;

import com.selrevan.kaoyanword.model.AppInfo;
import com.selrevan.kaoyanword.model.DsWarp;
import com.selrevan.kaoyanword.model.ListenerDetailWarp;
import com.selrevan.kaoyanword.model.ListenerListWarp;
import com.selrevan.kaoyanword.model.ProductItemWarp;
import com.selrevan.kaoyanword.model.Reward;
import com.selrevan.kaoyanword.model.TingInfoWarp;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app backend's calls. Paths are relative to the base URL each caller gives.
 */
public interface DetailApi {

    @GET
    Call<DsWarp> getDs(@Url String url);

    /**
     * time and sign belong together, because getSign signs the time that AppConfig.currentTime
     * last gave. Take both from the same moment.
     */
    @GET("api/v2/getappinfo.php")
    Call<AppInfo> getAppInfo(@Query("clientinfo") String clientInfo, @Query("time") String time,
                             @Query("sign") String sign);

    /** Raw body: {"word", "duanyu", "yuju"}, the last two JSON array strings. */
    @GET("api/v2/getduanyu.php")
    Call<ResponseBody> getDuanYu(@Query("word") String word);

    /**
     * Returns the raw body, which the caller parses.
     */
    @GET("api/v2/getyuju.php")
    Call<ResponseBody> getYuJu(@Query("word") String word);

    @GET("api/v2/getlisteners.php")
    Call<ListenerListWarp> getListeners(@Query("userid") String userId);

    @GET("api/v2/getlistenerdetail.php")
    Call<ListenerDetailWarp> getListenerDetail(@Query("id") String id);

    /**
     * Like getDs, the address comes whole with each call.
     */
    @GET
    Call<TingInfoWarp> getTingList(@Url String url);

    @FormUrlEncoded
    @POST("api/v2/feedback.php")
    Call<Reward> postFeedback(@Field("appname") String appName, @Field("content") String content,
                              @Field("contact") String contact, @Field("deviceinfo") String deviceInfo);

    /** info comes URL-encoded from the caller. */
    @FormUrlEncoded
    @POST("api/v2/qquser.php")
    Call<AppInfo> submitQqUser(@Field("channel") String channel, @Field(value = "info", encoded = true) String info,
                               @Field("nickname") String nickname, @Field("gender") String gender,
                               @Field("location") String location, @Field("icon") String icon,
                               @Field("deviceid") String deviceId);

    @GET("api/v2/getproducts.php")
    Call<ProductItemWarp> getProducts();
}
