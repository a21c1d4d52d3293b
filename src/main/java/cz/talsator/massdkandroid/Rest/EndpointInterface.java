/*
 * Retrofit service whose two calls return List<AppFamily>, one for the menu and one for the about
 * screen. Both fill the language and appHash path segments, and each returns a Call that runs only
 * when it is executed or enqueued.
 */
package cz.talsator.massdkandroid.Rest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The vendor API's app-family lists, beside v2/promotions that RestClient calls.
 */
public interface EndpointInterface {

    @GET("v2/apps/menu/{language}/{appHash}")
    Call<List<AppFamily>> getAppsForMenu(@Path("language") String language, @Path("appHash") String appHash);

    @GET("v2/apps/about/{language}/{appHash}")
    Call<List<AppFamily>> getAppsForAbout(@Path("language") String language, @Path("appHash") String appHash);
}
