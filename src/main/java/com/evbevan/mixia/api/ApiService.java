/*
 * Declares the Retrofit HTTP calls the app makes. Each returns a Call whose body is an ApiResponse
 * wrapping the endpoint's payload, and each path is resolved against the base URL of the Retrofit
 * instance that builds the service. Nothing is sent until a Call is executed or enqueued.
 */
package com.evbevan.mixia.api;

import com.evbevan.mixia.model.Announcement;
import com.evbevan.mixia.model.ApiResponse;
import com.evbevan.mixia.model.DeleteDataRequest;
import com.evbevan.mixia.model.DeleteDataResponse;
import com.evbevan.mixia.model.FeedbackDetail;
import com.evbevan.mixia.model.FeedbackHistoryListResponse;
import com.evbevan.mixia.model.FeedbackResponse;
import com.evbevan.mixia.model.UpdateInfo;
import com.evbevan.mixia.model.VisitReport;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {
    @GET("api/check-update.php")
    Call<ApiResponse<UpdateInfo>> checkUpdate(@Query("versionCode") int versionCode);

    @GET("api/announcements.php")
    Call<ApiResponse<List<Announcement>>> getAnnouncements();

    @POST("api/report.php")
    Call<ApiResponse<Void>> reportVisit(@Body VisitReport report);

    /**
     * Shares feedbacks.php with getFeedbackDetail: page and pageSize select a page of the device's
     * history, while the detail call sends id instead.
     */
    @GET("api/feedbacks.php")
    Call<ApiResponse<FeedbackHistoryListResponse>> getFeedbackHistory(@Query("device_id") String device_id, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("api/feedbacks.php")
    Call<ApiResponse<FeedbackDetail>> getFeedbackDetail(@Query("device_id") String device_id, @Query("id") int id);

    /**
     * Sent as multipart form data: the text fields travel as named parts, while images and video
     * are prebuilt MultipartBody.Part values that carry their own names.
     */
    @Multipart
    @POST("api/feedback.php")
    Call<ApiResponse<FeedbackResponse>> submitFeedback(@Part("content") RequestBody content, @Part("contact") RequestBody contact, @Part("device_id") RequestBody deviceId, @Part("app_version") RequestBody appVersion, @Part("os_version") RequestBody osVersion, @Part("device_model") RequestBody deviceModel, @Part List<MultipartBody.Part> images, @Part MultipartBody.Part video);

    @POST("api/delete-data.php")
    Call<ApiResponse<DeleteDataResponse>> deleteData(@Body DeleteDataRequest request);
}
