/*
 * Declares each HTTP call as a Retrofit method whose Call the presenters enqueue. The annotations
 * fix the verb and relative path, and how each argument travels: as a path segment, query
 * parameter, JSON body, form field or multipart part. Replies are turned into the declared type by
 * the client's converter, and the JsonObject replies keep the raw JSON tree. The calls fall into
 * app core, dashboard, time keeping and on-demand shift groups.
 */
package com.lanletia.helpers;

import com.lanletia.fragments.alerts_matches.presenter.JobAlertResponse;
import com.lanletia.fragments.onboarding.presenter.OnBoardingResponse;
import com.lanletia.models.AppSettingsResponse;
import com.lanletia.models.Company;
import com.lanletia.models.JobSearchBody;
import com.lanletia.models.MemberItem;
import com.lanletia.network.Consts;
import com.google.gson.JsonObject;
import com.lanletia.models.ClientDashboardResponse;
import com.lanletia.presenter.GroupOfficeNotificationResponse;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.model.ReAuthTokenResponse;
import com.lanletia.fragments.rapid_deployment.response.AvailableShiftResponse;
import com.lanletia.models.SuccessResponse;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.lanletia.models.BulkTimeKeepingNotePerDay;
import com.lanletia.timesheet.presenter.TimeSheetAutoGenerateCheckerBody;
import com.lanletia.timesheet.presenter.request_bodies.BodyUpdateTimeCard;
import com.lanletia.timesheet.presenter.request_bodies.CreateTimeSheetBody;
import com.lanletia.timesheet.presenter.request_bodies.SyncDeletedTimeCardsBody;
import com.lanletia.timesheet.presenter.request_bodies.SyncTimeCardsBody;
import com.lanletia.timesheet.presenter.request_bodies.TimeRecordUsersBody;
import com.lanletia.timesheet.presenter.response.AddTimeCardResponse;
import com.lanletia.timesheet.presenter.response.CreateTimeSheetResponse;
import com.lanletia.timesheet.presenter.response.EmailVerifiedResponse;
import com.lanletia.timesheet.presenter.response.GetTimeSheetResponse;
import com.lanletia.timesheet.presenter.response.ManagersDataResponse;
import com.lanletia.timesheet.presenter.response.TimeRecordUsersResponse;
import com.lanletia.timesheet.presenter.response.TimeSheetAutoGenerateCheckerResponse;
import com.lanletia.timesheet.presenter.response.TimeSheetSubmissionResponse;
import com.lanletia.timesheet.presenter.response.TimeSheetTimeRecordResponse;
import com.lanletia.timesheet.presenter.response.TimeSheetUserResponse;
import com.lanletia.timesheet.presenter.response.UpdateTimeCardResponse;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.DELETE;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

/**
 * The one Retrofit service of the app: every call the presenters make through
 * RetrofitRequest.getInstance(context).getApi(). Paths under "rapid-deployment/" belong to the
 * shift service; RetrofitRequest sends them to its base, the rest to the main API.
 */
public interface Api {

    // ---- app core ----
    @POST("app/token")
    Call<JsonObject> getToken(@Body HashMap<String, String> body);

    /**
     * The converter writes the map out as a JSON object of its string entries.
     */
    @POST("app/user")
    Call<JsonObject> createUser(@Body HashMap<String, String> body);

    /**
     * A null companyId makes Retrofit throw, since path values must not be null; a null email is
     * simply left out of the query.
     */
    @GET("app/client/dashboard/{company_id}")
    Call<ClientDashboardResponse> clientDashboard(@Path("company_id") String companyId, @Query("email") String email);

    @GET("app/apply-link-config/{company_id}")
    Call<JsonObject> getApplyLinkConfigSettings(@Path("company_id") String companyId);

    /**
     * Form-encoded: user_id is sent as an application/x-www-form-urlencoded field, not as JSON.
     */
    @FormUrlEncoded
    @POST("app/office-notification-group")
    Call<GroupOfficeNotificationResponse> addUserToOfficeNotificationGroup(@Field("user_id") String userId);

    @GET("app/message-config/{company_id}")
    Call<JsonObject> getMessageConfig(@Path("company_id") String companyId);

    @GET("app/twilio-number/{company_id}")
    Call<JsonObject> getTwilioNumber(@Path("company_id") String companyId);

    @GET("app/refer-a-friend-config/{company_id}")
    Call<JsonObject> getApplyNowReferAFriendConfig(@Path("company_id") String companyId);

    // ---- dashboard and notifications ----
    @GET("app/settings/{companyId}")
    Call<AppSettingsResponse> getAppSettings(@Path("companyId") String companyId);

    /**
     * The path is the constant prefix joined directly to the id, so any separator must come from
     * the constant.
     */
    @GET(Consts._API_GET_USER_INFO + "{userId}")
    Call<MemberItem> getUserInfo(@Path("userId") String userId);

    @GET("app/company/location/{companyId}")
    Call<Company> getLocation(@Path("companyId") String companyId);

    @GET("app/onboarding/{userId}")
    Call<OnBoardingResponse> getOnBoarding(@Path("userId") String userId);

    /**
     * The search criteria go as the JSON body of a POST rather than as query parameters.
     */
    @POST("app/jobs/search")
    Call<JobAlertResponse> searchJobs(@Body JobSearchBody body);

    // ---- time keeping ----
    @GET("timesheet/time-record")
    Call<TimeSheetTimeRecordResponse> getCompanyLocation(@Query("company") String company, @Query("email") String email);

    @GET("timesheet/users/{timesheetUserId}")
    Call<TimeSheetUserResponse> getTimeSheetUsers(@Path("timesheetUserId") String timesheetUserId);

    @GET("timesheet/sheets/{timesheetUserId}")
    Call<GetTimeSheetResponse> getTimeSheets(@Path("timesheetUserId") String timesheetUserId);

    @POST("timesheet/sheets")
    Call<CreateTimeSheetResponse> createTimeSheet(@Body CreateTimeSheetBody body);

    @POST("timesheet/timecards")
    Call<AddTimeCardResponse> addTimeCard(@Body HashMap<String, String> body);

    @POST("timesheet/timecards/sync")
    Call<UpdateTimeCardResponse> syncInsertUpdateTimeCards(@Body SyncTimeCardsBody body);

    @POST("timesheet/timecards/time")
    Call<UpdateTimeCardResponse> updateTimeCard(@Body BodyUpdateTimeCard body);

    @POST("timesheet/timecards/sync-deleted")
    Call<UpdateTimeCardResponse> syncDeletedTimeCards(@Body SyncDeletedTimeCardsBody body);

    @POST("timesheet/timecards/delete-time")
    Call<UpdateTimeCardResponse> deleteTime(@Body HashMap<String, String> body);

    /**
     * DELETE carries no body; the id in the path alone selects the time card.
     */
    @DELETE("timesheet/timecards/{timeCardId}")
    Call<SuccessResponse> deleteTimeCard(@Path("timeCardId") String timeCardId);

    @DELETE("timesheet/sheets/{timeSheetId}")
    Call<SuccessResponse> deleteTimeSheet(@Path("timeSheetId") String timeSheetId);

    /**
     * Multipart: each RequestBody becomes a part named by its annotation. signature is a
     * MultipartBody.Part that carries its own name and headers, which is why its annotation has no
     * name.
     */
    @Multipart
    @POST("timesheet/submit")
    Call<TimeSheetSubmissionResponse> submitTimeSheet(@Part("comment") RequestBody comment, @Part("location_id") RequestBody locationId, @Part("user_id") RequestBody userId, @Part("timesheet_id") RequestBody timesheetId, @Part("status") RequestBody status, @Part("manager_id") RequestBody managerId, @Part MultipartBody.Part signature);

    @POST("timesheet/comments")
    Call<SuccessResponse> writeComment(@Body HashMap<String, String> body);

    /**
     * The map's lists of per-day notes are serialized as JSON arrays under their keys.
     */
    @POST("timesheet/comments/bulk")
    Call<SuccessResponse> writeCommentForBulkTimeKeeping(@Body HashMap<String, List<BulkTimeKeepingNotePerDay>> body);

    /**
     * A JSON body and a company query parameter travel together on one POST.
     */
    @POST("timesheet/time-record/users")
    Call<TimeRecordUsersResponse> getTimeRecordUsers(@Body TimeRecordUsersBody body, @Query("company") String company);

    /**
     * page and limit are primitives, so they are always sent.
     */
    @GET("timesheet/archives/{timesheetUserId}")
    Call<GetTimeSheetResponse> getArchives(@Path("timesheetUserId") String timesheetUserId, @Query("page") int page, @Query("limit") int limit);

    @POST("timesheet/managers/location")
    Call<SuccessResponse> updateTimeSheetManagerLocation(@Body HashMap<String, String> body);

    /**
     * Each map entry becomes its own query parameter; Retrofit rejects null keys or values in a
     * QueryMap.
     */
    @GET("timesheet/managers")
    Call<ManagersDataResponse> getManagers(@QueryMap HashMap<String, String> params);

    /**
     * Object values are serialized by their runtime type, so one body can mix strings, numbers and
     * nested objects.
     */
    @POST("timesheet/managers/select")
    Call<SuccessResponse> selectManager(@Body HashMap<String, Object> body);

    /**
     * Same body type as timeSheetAutoGenerate, so one built body can be sent to both paths.
     */
    @POST("timesheet/auto-generate/check")
    Call<TimeSheetAutoGenerateCheckerResponse> timeSheetAutoGenerateChecker(@Body TimeSheetAutoGenerateCheckerBody body);

    @POST("timesheet/auto-generate")
    Call<SuccessResponse> timeSheetAutoGenerate(@Body TimeSheetAutoGenerateCheckerBody body);

    /**
     * verify is sent as the text true or false.
     */
    @GET("timesheet/email-verification")
    Call<EmailVerifiedResponse> emailVerificationChecker(@Query("email") String email, @Query("verify") boolean verify);

    // ---- on-demand shifts ----
    @GET("rapid-deployment/shifts/available")
    Call<AvailableShiftResponse> rapidDeploymentAvailableShift(@Query("industry") String industry, @Query("version") String version, @Query("page") int page, @Query("limit") int limit, @Query("lng") String lng, @Query("lat") String lat, @Query("sortBy") String sortBy, @Query("day") String day);

    /**
     * Null coordinates are left out of the query; the reply reuses AvailableShiftResponse, as do
     * the available and assigned lists.
     */
    @GET("rapid-deployment/job-offers")
    Call<AvailableShiftResponse> rapidDeploymentJobOffers(@Query("lng") String lng, @Query("lat") String lat);

    /**
     * The shift id goes in the path and the string map as the JSON body.
     */
    @POST("rapid-deployment/job-offers/{shiftID}")
    Call<SuccessResponse> acceptDeclineJobOffer(@Path("shiftID") String shiftID, @Body HashMap<String, String> data);

    /**
     * Each element of dates and declineDates becomes its own repeated form field, and an empty or
     * null list adds no field. status is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("rapid-deployment/shifts/{id}/interest")
    Call<SuccessResponse> acceptDeclineShift(@Path("id") String id, @Field("status") int status, @Field("type") String type, @Field("dates") List<String> dates, @Field("declineDates") List<String> declineDates);

    @GET("rapid-deployment/shifts/assigned")
    Call<AvailableShiftResponse> rapidDeploymentAssignedShift(@Query("lng") String lng, @Query("lat") String lat);

    /**
     * Form-encoded like sign-up; it has the same reply type as sign-up, which carries a user id
     * and token.
     */
    @FormUrlEncoded
    @POST("rapid-deployment/auth/token")
    Call<ReAuthTokenResponse> rapidDeploymentReauthToken(@Field("userId") String userId);

    /**
     * Takes no arguments; ProfilePresenter calls it only after configuring the client, with the
     * saved token when there is one.
     */
    @GET("rapid-deployment/account")
    Call<Profile> rapidDeploymentAccount();

    /**
     * Same path as rapidDeploymentAccount, differing only by verb; this POST sends the email as a
     * form field.
     */
    @FormUrlEncoded
    @POST("rapid-deployment/account")
    Call<ReAuthTokenResponse> rapidDeploymentSignUp(@Field("email") String email);

}
