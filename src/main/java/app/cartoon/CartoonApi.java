/*
 * Retrofit interface for two POST endpoints, each returning a Flowable of the shared response
 * wrapper: one fetches the cartoon list, the other submits an image's hash, URL and cartoon type.
 */
package app.cartoon;

import com.ks.base.http.BaseResponse;
import com.dorbeno.cartoon.entity.CartoonListEntity;
import com.dorbeno.cartoon.entity.CartoonResult;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CartoonApi {


    /**
     *   /a/cartoon/list
     */
    @POST("/a/cartoon/list")
    Flowable<BaseResponse<CartoonListEntity>> getCartoonList();

    /**
     * Retrofit requires FormUrlEncoded for Field parameters, which are sent as form body entries.
     */
    @FormUrlEncoded
    @POST("/a/cartoon/make")
    Flowable<BaseResponse<CartoonResult>> makeCartoon(@Field("imageMd5") String imageMd5,
                                                    @Field("imageUrl") String imageUrl,
                                                    @Field("cartoonType") String cartoonType);
}
