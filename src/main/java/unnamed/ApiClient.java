/*
 * Sends update checks and feedback to a remote API through a Retrofit service, with getInstance
 * keeping one shared client. The constructor builds an OkHttp client with fixed timeouts and a
 * Retrofit instance that converts JSON with Gson. checkUpdate and submitFeedback read package
 * info, build the request and enqueue it asynchronously, wrapping the caller's callback in a
 * HistoryCallback. submitFeedback takes its device id from getDeviceId, which uses the
 * FeedbackSubmitter preferences object both as its lock and as its store. It takes each
 * attachment's content type from getMimeType.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evbevan.mixia.api.ApiService;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
 * 客户端 API服务
 */
public final class ApiClient {
    /**
     * Set lazily by getInstance under the class lock.
     */
    public static ApiClient instance;
    public final Context context;
    public final ApiService apiService;
    public final FeedbackSubmitter prefs;

    public ApiClient(Context context) {
        // The application context is stored rather than the caller's, so the long-lived shared
        // client does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.prefs = FeedbackSubmitter.getInstance(this.context);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE means the interceptor is in the chain but records nothing about requests or
        // responses.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Connecting may take up to 30 s, reading up to 60 s and writing up to 120 s; the write
        // limit applies to sending multipart bodies with attachments.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                // The system property mixia.api.base points the app at another server (e.g. a local
                // stand-in); the attachment URL built in CopyRunnable follows the same property.
                .baseUrl(System.getProperty("mixia.api.base", "https://www.feedback-api.example/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot both create a client. The
     * context passed on any call after the first is ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public final void checkUpdate(final UpdateCallback callback) {
        // Sent as 1 if the package lookup below throws.
        int currentVersionCode = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API level P (Android 9) the long version code is read and cast to int, which
            // keeps only its low 32 bits.
            currentVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) pInfo.getLongVersionCode() : pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Call call = apiService.checkUpdate(currentVersionCode);
        // enqueue returns immediately; the response or failure is delivered to a HistoryCallback
        // built with kind 4 around the caller's callback.
        call.enqueue(new HistoryCallback(4, callback));
    }

    /*
     * 获取（或生成）唯一设备 ID
     */
    public final String getDeviceId() {
        // Locking on the shared preferences object stops two threads from both finding no id and
        // storing different UUIDs.
        synchronized (prefs) {
            if (prefs.isEnabled()) {
                String deviceId = prefs.prefs.getString("server_device_id", null);
                // A stored value that is null, empty or only whitespace is replaced by a new
                // random UUID. apply writes it to disk asynchronously, but the in-memory value is
                // visible at once.
                if (deviceId == null || deviceId.trim().isEmpty()) {
                    deviceId = UUID.randomUUID().toString();
                    prefs.prefs.edit().putString("server_device_id", deviceId).apply();
                }
                return deviceId;
            }
        }
        // When the preferences are not enabled, no id is generated or stored and an empty string
        // is returned.
        return "";
    }

    public static String getMimeType(String extension) {
        // Keeps the text after the last dot and lowercases it, so "Clip.MP4" becomes "mp4" and
        // maps to "video/mp4". A name without a dot is used whole, so "photo" falls to the default
        // type. A null name throws NullPointerException.
        extension = extension.substring(extension.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            case "webm":
                return "video/webm";
            case "avi":
                return "video/x-msvideo";
            case "mov":
                return "video/quicktime";
            default:
                return "application/octet-stream";
        }
    }

    /*
     * 提交反馈到服务器
     */
    public final Call submitFeedback(String content, String replyTo, ArrayList<File> imageFiles, File videoFile, AnimatorContext callback) {
        // 获取设备信息
        String deviceId = getDeviceId();
        String appVersion;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Used as the version name when the package lookup fails.
            appVersion = "1.0";
        }
        String osVersion = "Android " + Build.VERSION.RELEASE;
        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

        RequestBody contentBody = RequestBody.create(
                MediaType.parse("text/plain"), content);

        RequestBody replyToBody = RequestBody.create(
                MediaType.parse("text/plain"), replyTo != null ? replyTo : "");
        RequestBody deviceIdBody = RequestBody.create(
                MediaType.parse("text/plain"), deviceId);

        RequestBody appVersionBody = RequestBody.create(
                MediaType.parse("text/plain"), appVersion);

        RequestBody osVersionBody = RequestBody.create(
                MediaType.parse("text/plain"), osVersion);

        RequestBody deviceModelBody = RequestBody.create(
                MediaType.parse("text/plain"), deviceModel);

        ArrayList<MultipartBody.Part> imageParts = new ArrayList<>();
        for (File imageFile : imageFiles) {
            // Null or missing files are skipped without error. Each remaining image becomes its
            // own part under the field "images[]", keeping its file name. A null list throws in
            // the loop.
            if (imageFile != null && imageFile.exists()) {
                RequestBody imageBody = RequestBody.create(
                        MediaType.parse(getMimeType(imageFile.getName())),
                        imageFile
                );
                MultipartBody.Part imagePart = MultipartBody.Part.createFormData(
                        "images[]",
                        imageFile.getName(),
                        imageBody
                );
                imageParts.add(imagePart);
            }
        }

        // Stays null when no video file exists, and is passed to the service that way.
        MultipartBody.Part videoPart = null;
        if (videoFile != null && videoFile.exists()) {
            RequestBody videoBody = RequestBody.create(
                    MediaType.parse(getMimeType(videoFile.getName())),
                    videoFile
            );
            videoPart = MultipartBody.Part.createFormData(
                    "video",
                    videoFile.getName(),
                    videoBody
            );
        }

        Call call = apiService.submitFeedback(
                contentBody, replyToBody, deviceIdBody,
                appVersionBody, osVersionBody, deviceModelBody,
                imageParts, videoPart
        );
        // The result goes to a HistoryCallback built with kind 7. The in-flight Call is returned,
        // so the caller can cancel it.
        call.enqueue(new HistoryCallback(7, callback));
        return call;
    }
}
