/*
 * Declares a Retrofit service for the image face-swap endpoints. Each method sends a POST and
 * returns an RxJava Flowable that wraps the server's BaseResponse envelope. There is one endpoint
 * each for listing templates, requesting a face change, listing the user's works, deleting a work
 * and fetching channel config.
 */
package galberio;

import com.ks.base.entity.BaseChannelConfig;
import com.ks.base.http.BaseResponse;
import com.ks.galberio.imageswap.entity.ImageFaceResult;
import com.ks.galberio.imageswap.entity.ImageListEntity;
import com.ks.galberio.imageswap.entity.ImageWorkListEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GalbeRioApi {

    @FormUrlEncoded
    @POST("/a/picTemplate/list")
    Flowable<BaseResponse<ImageListEntity>> listTemplates(
            @Field("pageNo") int page, @Field("channelId") int channelId);

    @FormUrlEncoded
    @POST("/a/picTemplate/makePicFaceChange")
    Flowable<BaseResponse<ImageFaceResult>> makeFaceChange(@Field("imageMd5") String imageMd5, @Field("imageUrl") String imageUrl,
                                                         @Field("templateId") int templateId);

    @FormUrlEncoded
    @POST("/a/user/picWorks")
    Flowable<BaseResponse<ImageWorkListEntity>> listPicWorks(@Field("page") int page);

    @FormUrlEncoded
    @POST("/a/video/delPicFace")
    Flowable<BaseResponse<Object>> deleteFaceImage(@Field("workId") String imageId);

    @POST("/a/channel/picFaceList")
    Flowable<BaseResponse<BaseChannelConfig>> getFaceChannelConfig();
}
