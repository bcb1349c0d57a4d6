package com.ks.videoedit;

import com.ks.base.http.BaseResponse;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.CustomeVideoTemplateTaskResultEntity;
import com.ks.videoedit.entity.DakaCamCustomListTaskEntity;
import com.ks.videoedit.entity.DakaCamExtractResultEntity;
import com.ks.videoedit.entity.DakaCamFreeTemplateListEntity;
import com.ks.videoedit.entity.DakaCamImageUrlEntity;
import com.ks.videoedit.entity.DakaCamImageUrlsEntity;
import com.ks.videoedit.entity.DakaCamVideoCheckEntity;
import com.ks.videoedit.entity.DakaCamVideoFrameEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * DakaCam
 */
public interface VideoEditApi {


    /**
     * 获取免费模板列表
     */
    @POST("/a/customV2/template/free/list")
    Flowable<BaseResponse<DakaCamFreeTemplateListEntity>> listFreeTemplates();

    /**
     * 制作免费模板的视频
     */
    @FormUrlEncoded
    @POST("/a/customV2/template/free/make")
    Flowable<BaseResponse<CustomeVideoTemplateTaskResultEntity>> makeFreeTemplateVideo(@Field("freeTemplateId") int templateId,
                                                                                          @Field("userFaceUrl") String faceUrl,
                                                                                          @Field("userFaceMd5") String md5,
                                                                                          @Field("from") String from);








    /**
     * 获取制作中的订单
     */
    @POST("/a/custom/makingOrder")
    Flowable<BaseResponse<CustomeVideoTemplateTaskResultEntity>> getMakingOrder();

    /**
     * 图片安全检测
     */
    @FormUrlEncoded
    @POST("/a/videoFace/checkImageSafe")
    Flowable<BaseResponse<DakaCamImageUrlEntity>> checkImageSafe(@Field("imageMd5") String imageMd5, @Field("imageUrl") String imageUrl);


    /**
     * 用户模板图片安全检测
     */
    @FormUrlEncoded
    @POST("/a/custom/imageSafeCheck")
    Flowable<BaseResponse<DakaCamImageUrlsEntity>> checkImagesSafe(@Field("userTemplateId") int userTemplateId, @Field("imageList") String[] imageList);

    /**
     * 删除自定义的用户模板
     */
    @FormUrlEncoded
    @POST("/a/custom/template/delete")
    Flowable<BaseResponse<Object>> deleteTemplates(@Field("userTemplateIdList") Integer[] templateIds);

    /**
     * 删除制作的视频
     */
    @FormUrlEncoded
    @POST("/a/custom/video/delete")
    Flowable<BaseResponse<Object>> deleteVideos(@Field("orderNoList") String[] orderNos);

    /**
     * 保存模板的模特人脸
     */
    @FormUrlEncoded
    @POST("/a/customV2/template/saveModelFace")
    Flowable<BaseResponse<DakaCamVideoFrameEntity>> saveModelFace(@Field("customTemplateId") int customTemplateId, @Field("modelFaceUrl") String modelFaceUrl,
                                                                     @Field("modelFaceMd5") String modelFaceMd5);

    /**
     * 查询订单结果
     */
    @FormUrlEncoded
    @POST("/a/custom/video/result")
    Flowable<BaseResponse<CustomTaskEntity>> queryResult(@Field("orderNo") String orderNo);

    /**
     * 制作视频
     */
    @FormUrlEncoded
    @POST("/a/custom/video/make")
    Flowable<BaseResponse<CustomeVideoTemplateTaskResultEntity>> makeCustomVideo(@Field("userTemplateId") int userTemplateId,
                                                                                      @Field("userFaceUrl") String userFaceUrl,
                                                                                      @Field("userFaceMd5") String md5);

    /**
     * 制作列表
     */

    @FormUrlEncoded
    @POST("/a/custom/video/list")
    Flowable<BaseResponse<DakaCamCustomListTaskEntity>> listCustomTasks(@Field("pageNo") int pageNo);

    /**
     * 自定义模板列表
     */

    @FormUrlEncoded
    @POST("/a/custom/template/list")
    Flowable<BaseResponse<DakaCamCustomListTaskEntity>> listTemplates(@Field("pageNo") int pageNo);


    /**
     * 保存视频模板
     */
    @FormUrlEncoded
    @POST("/a/customV2/template/save")
    Flowable<BaseResponse<DakaCamVideoCheckEntity>> saveVideoTemplate(@Field("videoUrl") String videoUrl,
                                                                         @Field("videoDuration") int video,
                                                                         @Field("width") int width,
                                                                         @Field("height") int height,
                                                                         @Field("totalFrameCount") int frameCount,
                                                                         @Field("fps") double fps,
                                                                         @Field("mimetype") String type,
                                                                         @Field("shareUrl") String shareUrl);

    /**
     * 解析分享链接
     */

    @FormUrlEncoded
    @POST("/a/custom/analysisVideoUrl")
    Flowable<BaseResponse<DakaCamExtractResultEntity>> analyzeVideoUrl(@Field("videoUrl") String shareUrl);








}
