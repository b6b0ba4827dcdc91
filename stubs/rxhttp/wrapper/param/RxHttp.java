// Stand-in for RxHttp (not served): a GET or form POST made with OkHttp, its JSON body parsed with Gson, as an RxJava Observable.
package rxhttp.wrapper.param;

import com.google.gson.Gson;
import com.video.zhizuo.ruanjian.config.AppConfig;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private final String url;

    RxHttp(String url) {
        this.url = url;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    public static RxHttp get(String url) {
        return new RxHttp(url);
    }

    Request.Builder request(String url) {
        return new Request.Builder().url(url).get();
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> {
            String fullUrl = url.startsWith("http") ? url : AppConfig.baseUrl + url;
            try (Response response = CLIENT.newCall(request(fullUrl).build()).execute()) {
                if (!response.isSuccessful()) {
                    // RxHttp reports a failed status with its own HttpStatusCodeException; this
                    // stub throws a plain IOException.
                    throw new IOException("HTTP " + response.code() + " " + fullUrl);
                }
                return GSON.fromJson(response.body().string(), type);
            }
        }).subscribeOn(Schedulers.io());
    }
}
