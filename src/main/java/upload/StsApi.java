/*
 * Retrofit interface: the first call is form-encoded with an id and returns a Flowable, while the
 * second posts with no body and returns a plain Call.
 */
package upload;

import com.ks.base.cloud.entity.FetchStsEntity;
import com.ks.base.http.BaseResponse;
import com.ks.base.storage.UploadStsEntity;

import io.reactivex.Flowable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Temporary cloud-storage credentials for uploads.
 */
public interface StsApi {

    /**
     * Credentials for the storage of the given kind (see CloudType).
     */
    @FormUrlEncoded
    @POST("/a/base2/sts")
    Flowable<BaseResponse<FetchStsEntity>> getSts(@Field("id") int id);

    @POST("/a/base2/ossSts")
    Call<BaseResponse<UploadStsEntity>> getOssSts();
}
