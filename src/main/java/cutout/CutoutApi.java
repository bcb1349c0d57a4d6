/*
 * Retrofit-style declarations of the cutout server endpoints. Each method POSTs to a fixed path
 * and returns a Flowable that emits the response parsed into a BaseResponse wrapper, so a caller
 * must subscribe to send the request. Methods marked FormUrlEncoded send their Field arguments as
 * form fields.
 */
package cutout;

import com.ks.base.entity.BaseChannelConfig;
import com.ks.base.http.BaseResponse;
import com.ks.cutout.entity.DakaCamCutImageUrlEntity;
import com.ks.cutout.entity.DakaCamCutoutListEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 抠图相关接口
 */
public interface CutoutApi {

    /**
     * Same path as listChannelsWithImages, but sent with no form body, so no withImgs field
     * reaches the server.
     */
    @POST("/a/channel/cutoutList")
    Flowable<BaseResponse<BaseChannelConfig>> listChannels();

    @FormUrlEncoded
    @POST("/a/channel/cutoutList")
    Flowable<BaseResponse<BaseChannelConfig>> listChannelsWithImages(@Field("withImgs") int withImgs);

    /**
     *  抠图接口
     */
    @FormUrlEncoded
    @POST("/a/cutoutTemplate/segment")
    Flowable<BaseResponse<DakaCamCutImageUrlEntity>> segmentImage(@Field("imageMd5") String imageMd5, @Field("imageUrl")String imageUrl, @Field("templateId")int templateId);
    /**
     *  分类模版列表接口
     */
    @FormUrlEncoded
    @POST("/a/cutoutTemplate/list")
    Flowable<BaseResponse<DakaCamCutoutListEntity>> listTemplates(@Field("pageNo") int pageNo, @Field("channelId")int channelId);

    /**
     *  获取推荐模版列表接口
     */
    @FormUrlEncoded
    @POST("/a/cutoutTemplate/recommend")
    Flowable<BaseResponse<DakaCamCutoutListEntity>> recommendTemplates(@Field("pageNo") int pageNo, @Field("channelId")int channelId, @Field("templateId")int templateId);
}
