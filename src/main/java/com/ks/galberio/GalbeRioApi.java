/*
 * Retrofit service for the backend calls on face-swap tasks, templates, channels, user works and
 * wallpapers. Each method returns a Flowable of BaseResponse wrapping an entity type and posts its
 * arguments as form fields; the two methods without fields skip form encoding. queryTaskResult and
 * cancelTask both identify a task by the orderNo field.
 */
package com.ks.galberio;

import com.ks.base.http.BaseResponse;
import com.ks.galberio.entity.DakaCamChannelEntity;
import com.ks.galberio.entity.DakaCamGuideTemplateEntity;
import com.ks.galberio.entity.DakaCamTemplateListEntity;
import com.ks.galberio.entity.DakaCamWorkListEntity;
import com.ks.galberio.entity.SubmitGalbeRioTaskResult;
import com.ks.galberio.entity.WallPaperChannelEntity;
import com.ks.galberio.entity.WallPaperListEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GalbeRioApi {

    /**
     * 提交换脸任务
     */
    @FormUrlEncoded
    @POST("/a/videoFace/make")
    Flowable<BaseResponse<SubmitGalbeRioTaskResult>> submitGalbeRioTask(
            @Field("imageMd5") String file, @Field("imageUrl") String imageUrl,
            @Field("templateId") int templateId);

    /**
     * 查询任务结果
     */
    @FormUrlEncoded
    @POST("/a/videoFace/result")
    Flowable<BaseResponse<SubmitGalbeRioTaskResult>> queryTaskResult(
            @Field("orderNo") String orderNo);

    @POST("/a/template/guide")
    Flowable<BaseResponse<DakaCamGuideTemplateEntity>> getGuideTemplates();

    @FormUrlEncoded
    @POST("/a/user/works")
    Flowable<BaseResponse<DakaCamWorkListEntity>> getUserWorks(@Field("page") int page);

    /**
     * Template paging uses a pageNo field, while user works and wallpapers call it page, so the
     * field names are not interchangeable between these calls.
     */
    @FormUrlEncoded
    @POST("/a/template/list")
    Flowable<BaseResponse<DakaCamTemplateListEntity>> getTemplateList(
            @Field("pageNo") int pageNo, @Field("channelId") int channelId);

    /**
     * Sends the same imageMd5 and imageUrl fields as submitGalbeRioTask, without templateId, and
     * reads the reply into the same result type.
     */
    @FormUrlEncoded
    @POST("/a/videoFace/checkImageSafe")
    Flowable<BaseResponse<SubmitGalbeRioTaskResult>> checkImageSafe(
            @Field("imageMd5") String md5, @Field("imageUrl") String imageUrl);

    @POST("/a/channel/list")
    Flowable<BaseResponse<DakaCamChannelEntity>> getChannelList();

    @FormUrlEncoded
    @POST("/a/video/del")
    Flowable<BaseResponse<Object>> deleteVideo(@Field("videoId") String id);

    @FormUrlEncoded
    @POST("/a/videoFace/cancel")
    Flowable<BaseResponse<Object>> cancelTask(@Field("orderNo") String orderNo);

    @FormUrlEncoded
    @POST("/a/wallpaper/channel")
    Flowable<BaseResponse<WallPaperChannelEntity>> getWallPaperChannels(@Field("wallpaperType") int type);

    /**
     * Only the wallpaper list lets the caller choose pageSize, sent along with channel, wallpaper
     * type and page.
     */
    @FormUrlEncoded
    @POST("/a/wallpaper/list")
    Flowable<BaseResponse<WallPaperListEntity>> getWallPaperList(@Field("channelId") int channelId,
         @Field("wallpaperType") int type, @Field("page") int page, @Field("pageSize") int pageSize);
}
