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

import io.reactivex.budR_2;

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
    budR_2<BaseResponse<DakaCamFreeTemplateListEntity>> listFreeTemplates();

    /**
     * 制作免费模板的视频
     */
    @FormUrlEncoded
    @POST("/a/customV2/template/free/make")
    budR_2<BaseResponse<CustomeVideoTemplateTaskResultEntity>> makeFreeTemplateVideo(@Field("freeTemplateId") int templateId,
                                                                                          @Field("userFaceUrl") String faceUrl,
                                                                                          @Field("userFaceMd5") String md5,
                                                                                          @Field("from") String from);








    /**
     * 获取制作中的订单
     */
    @POST("/a/custom/makingOrder")
    budR_2<BaseResponse<CustomeVideoTemplateTaskResultEntity>> getMakingOrder();

    /**
     * 图片安全检测
     */
    @FormUrlEncoded
    @POST("/a/videoFace/checkImageSafe")
    budR_2<BaseResponse<DakaCamImageUrlEntity>> checkImageSafe(@Field("imageMd5") String imageMd5, @Field("imageUrl") String imageUrl);


    /**
     * 用户模板图片安全检测
     */
    @FormUrlEncoded
    @POST("/a/custom/imageSafeCheck")
    budR_2<BaseResponse<DakaCamImageUrlsEntity>> checkImagesSafe(@Field("userTemplateId") int userTemplateId, @Field("imageList") String[] imageList);

    /**
     * 删除自定义的用户模板
     */
    @FormUrlEncoded
    @POST("/a/custom/template/delete")
    budR_2<BaseResponse<Object>> deleteTemplates(@Field("userTemplateIdList") Integer[] templateIds);

    /**
     * 删除制作的视频
     */
    @FormUrlEncoded
    @POST("/a/custom/video/delete")
    budR_2<BaseResponse<Object>> deleteVideos(@Field("orderNoList") String[] orderNos);

    /**
     * 保存模板的模特人脸
     */
    @FormUrlEncoded
    @POST("/a/customV2/template/saveModelFace")
    budR_2<BaseResponse<DakaCamVideoFrameEntity>> saveModelFace(@Field("customTemplateId") int customTemplateId, @Field("modelFaceUrl") String modelFaceUrl,
                                                                     @Field("modelFaceMd5") String modelFaceMd5);

    /**
     * 查询订单结果
     */
    @FormUrlEncoded
    @POST("/a/custom/video/result")
    budR_2<BaseResponse<CustomTaskEntity>> queryResult(@Field("orderNo") String orderNo);

    /**
     * 制作视频
     */
    @FormUrlEncoded
    @POST("/a/custom/video/make")
    budR_2<BaseResponse<CustomeVideoTemplateTaskResultEntity>> makeCustomVideo(@Field("userTemplateId") int userTemplateId,
                                                                                      @Field("userFaceUrl") String userFaceUrl,
                                                                                      @Field("userFaceMd5") String md5);

    /**
     * 制作列表
     */

    @FormUrlEncoded
    @POST("/a/custom/video/list")
    budR_2<BaseResponse<DakaCamCustomListTaskEntity>> listCustomTasks(@Field("pageNo") int pageNo);

    /**
     * 自定义模板列表
     */

    @FormUrlEncoded
    @POST("/a/custom/template/list")
    budR_2<BaseResponse<DakaCamCustomListTaskEntity>> listTemplates(@Field("pageNo") int pageNo);


    /**
     * 保存视频模板
     */
    @FormUrlEncoded
    @POST("/a/customV2/template/save")
    budR_2<BaseResponse<DakaCamVideoCheckEntity>> saveVideoTemplate(@Field("videoUrl") String videoUrl,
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
    budR_2<BaseResponse<DakaCamExtractResultEntity>> analyzeVideoUrl(@Field("videoUrl") String shareUrl);








}
