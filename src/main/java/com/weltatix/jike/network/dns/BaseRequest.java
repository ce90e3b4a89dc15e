/*
 * Builds one OkHttp call from fluent settings and exposes it as an RxJava Observable. GET-style
 * methods (request with a URL only, get, path) put params on the query string; POST-style ones
 * (fetch, post, postParams) send an encrypted, raw, multipart or JSON body. Each send stores the
 * subscription's emitter in observer and enqueues a request whose callback from createCallback
 * feeds that emitter. All builder state lives in fields, so every subscription of a returned
 * Observable reuses the same builder and params.
 */
package com.weltatix.jike.network.dns;

import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.contract.RequestBuilder;
import com.weltatix.jike.core.domain.ServerResponse;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.util.RxUtils;
import com.weltatix.jike.helper.TokenEncryptor;
import com.weltatix.jike.network.retry.RetryWithDelay;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public abstract class BaseRequest<DATA> implements RequestBuilder<DATA> {
    /**
     * Content type of the JSON bodies built in sendFileBody, gzipped or not.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Sent on the query string or in the body depending on the send path; addParam never stores a
     * null value, but setParams can, and appendParams then skips it.
     */
    private final Map<String, Object> params = new HashMap<>();
    protected boolean retryOnError = true;
    /**
     * One builder is reused for every send, so headers accumulate and each send overwrites its URL
     * and, on POST paths, its body.
     */
    private Request.Builder requestBuilder = new Request.Builder();
    private String fileFormField = "file";
    /**
     * Content type for raw and encrypted bodies; stays null unless addFile gets a non-empty MIME
     * string.
     */
    private MediaType mediaType;
    private byte[] plainBody;
    /**
     * When false, fetch refuses a raw body combined with non-empty params.
     */
    private boolean plainBodyAllowed;
    private String cachedBody;

    private String requestUrl;
    /**
     * When true, each returned Observable is wrapped in retryWhen with RetryWithDelay.
     */
    private boolean asyncEnabled = false;
    private boolean encrypted = false;
    private boolean encryptedResponse = false;
    private boolean compressBody = false;
    protected Class<DATA> dataClass;

    /**
     * Emitter of the latest subscription; createCallback reads it, so each send path assigns it
     * before calling enqueue.
     */
    protected ObservableEmitter<DATA> observer;
    protected Function1<? super ServerResponse, Boolean> responseFilter;
    protected boolean singleResult;
    /**
     * When non-null and no raw body is set, fetch sends a multipart form with this file.
     */
    private File uploadFile;

    public BaseRequest(Class<DATA> dataClass) {
        this.dataClass = dataClass;

    }

    @Override
    public RequestBuilder<DATA> reset() {
        // Only sets singleResult; params, headers and body settings are kept.
        singleResult = true;
        return this;
    }

    @Override
    public RequestBuilder<DATA> setCacheable(boolean cacheable) {
        this.retryOnError = cacheable;
        return this;
    }

    @Override
    public RequestBuilder<DATA> enableAsync() {
        this.asyncEnabled = true;
        return this;
    }

    @Override
    public RequestBuilder<DATA> setRetry(boolean retry) {
        // Any call enables the encrypted fetch path and adds the header; the argument only decides
        // the flag later passed to TokenEncryptor.encrypt.
        this.encrypted = true;
        this.encryptedResponse = retry;
        this.addHeader("x-jike-e2e-encrypted", Boolean.TRUE.toString());
        return this;
    }

    @Override
    public RequestBuilder<DATA> compressBody(boolean compress) {
        this.compressBody = compress;
        return this;
    }

    @Override
    public RequestBuilder<DATA> addHeader(String key, String value) {
        // Values go through OkHttpHelper.encodeHeaderValue, and header() replaces an earlier value
        // under the same name.
        requestBuilder.header(key, OkHttpHelper.encodeHeaderValue(value));
        return this;
    }

    private void addHeaderEntry(Map.Entry<String, String> e) {
        addHeader(e.getKey(), e.getValue());
    }

    @Override
    public RequestBuilder<DATA> addHeaders(Map<String, String> headers) {
        Observable.fromIterable(headers.entrySet())
                .subscribe(this::addHeaderEntry);
        return this;
    }

    @Override
    public RequestBuilder<DATA> addParam(String param, Object value) {
        return addParam(param, value, true);
    }

    @Override
    public RequestBuilder<DATA> addParam(String param, Object value, boolean validate) {
        // A null value or a false flag drops the param silently; a repeated key overwrites the
        // earlier value.
        if (value != null && validate) {
            params.put(param, value);
        }
        return this;
    }

    @Override
    public RequestBuilder<DATA> setParams(Map<String, ?> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    @Override
    public RequestBuilder<DATA> addFile(String mime, byte[] plainBody, boolean allowWithParams) {
        // An empty MIME string keeps the previous mediaType, which may be null; OkHttp accepts a
        // null content type.
        if (!TextUtils.isEmpty(mime)) {
            mediaType = MediaType.parse(mime);
        }
        this.plainBody = plainBody;
        this.plainBodyAllowed = allowWithParams;
        return this;
    }

    @Override
    public RequestBuilder<DATA> filter(Function1<? super ServerResponse, Boolean> filter) {
        responseFilter = filter;
        return this;
    }

    @Override
    public Observable<DATA> request(String rawUrl) {
        // Observable.create is lazy: doRequest runs on every subscription, so a retry rebuilds the
        // URL and enqueues a new call.
        Observable<DATA> observable = Observable.create(emitter -> doRequest(rawUrl, emitter));
        return asyncEnabled ? observable.retryWhen(new RetryWithDelay()) : observable;
    }

    private void doRequest(String rawUrl, ObservableEmitter<DATA> emitter) {
        observer = emitter;
        // This GET-style path always puts params on the query string.
        String url = appendParams(rawUrl);
        requestUrl = transformUrl(url);
        Request request = requestBuilder.url(requestUrl).build();
        enqueue(request);
    }

    /**
     * Each non-null param is appended in HashMap iteration order, and Uri.appendQueryParameter
     * encodes key and value.
     */
    private String appendParams(String url) {
        for (Map.Entry<String, Object> p : params.entrySet()) {
            if (p.getValue() == null) {
                continue;
            }
            String param = null;
            Object value = p.getValue();
            // Whole doubles print without a fraction: 3.0 gives "3", 2.5 fails the equality and
            // gives "2.5", and 1e20 saturates longValue at Long.MAX_VALUE so it gives "1.0E20".
            if (value instanceof Double) {
                long longValue = ((Double) value).longValue();
                if (((Double) value) == longValue) param = String.valueOf(longValue);
            }
            if (param == null) {
                param = String.valueOf(value);
            }
            Uri uri = Uri.parse(url);
            url = uri.buildUpon()
                    .appendQueryParameter(p.getKey(), param)
                    .build()
                    .toString();
        }
        return url;
    }

    @Override
    public Observable<DATA> fetch(String rawUrl) {
        String url = transformUrl(rawUrl);
        // Only the encoded path is used as the key, so host and query string do not affect the
        // lookup.
        String key = Uri.parse(url).getEncodedPath();
        if (ServiceHub.getServices().containsKey(key)) {
            // A stored Pair supplies the captchaId and validate params and is removed, so only one
            // fetch uses it.
            Pair v = (Pair) ServiceHub.getServices().get(key);
            params.put("captchaId", v.first);
            params.put("validate", v.second);
            ServiceHub.getServices().remove(key);
        }
        if (encrypted) {
            // Encrypted path: params become JSON and are cleared, TokenEncryptor.encrypt turns the
            // JSON into an EncryptedResult, and doSignedRequest posts it; the raw-body check below
            // is skipped.
            return Observable.<String>create(emitter -> sendEncryptedRequest(emitter))
                    .compose(RxUtils.ioThreadTransformer())
                    .flatMap(this::createDownload)
                    .flatMap(encryptedResult -> createSignedCall(rawUrl, encryptedResult));
        }
        // Thrown synchronously from fetch, not through the Observable; captcha params added above
        // count toward params.
        if (plainBody != null && !plainBodyAllowed && !params.isEmpty()) {
            throw new IllegalArgumentException("can not set plain text with params together!");
        }
        Observable<DATA> observable = Observable.create(emitter -> doRequestBody(rawUrl, emitter));
        return asyncEnabled ? observable.retryWhen(new RetryWithDelay()) : observable;
    }

    private void sendEncryptedRequest(ObservableEmitter<String> emitter) {
        String json = JsonUtil.toJson(params);
        // After clearing, the signed URL carries only timestamp, nonce and params added
        // afterwards.
        params.clear();
        emitter.onNext(json);
        emitter.onComplete();
    }

    private ObservableSource<TokenEncryptor.EncryptedResult> createDownload(String data) {
        return TokenEncryptor.encrypt(data, encryptedResponse);
    }

    private ObservableSource<DATA> createSignedCall(String rawUrl, TokenEncryptor.EncryptedResult result) {
        Observable<DATA> observable = Observable.create(emitter -> doSignedRequest(result, rawUrl, emitter));
        return asyncEnabled ? observable.retryWhen(new RetryWithDelay()) : observable;
    }

    private void doSignedRequest(TokenEncryptor.EncryptedResult result, String rawUrl, ObservableEmitter<DATA> emitter) {
        observer = emitter;
        params.put("timestamp", result.timestamp);
        params.put("nonce", result.nonce);
        String url = appendParams(rawUrl);
        requestUrl = transformUrl(url);
        RequestBody body = RequestBody.create(mediaType, result.data);
        requestBuilder.url(requestUrl);
        requestBuilder.post(body);
        enqueue(requestBuilder.build());
    }

    private void doRequestBody(String rawUrl, ObservableEmitter<DATA> emitter) {
        observer = emitter;
        // With a raw body, params go on the query string; otherwise they go into the multipart or
        // JSON body instead.
        boolean appendParam = plainBody != null;
        if (appendParam) {
            String url = appendParams(rawUrl);
            requestUrl = transformUrl(url);
        } else {
            requestUrl = transformUrl(rawUrl);
        }
        requestBuilder.url(requestUrl);

        if (appendParam) {
            RequestBody body = RequestBody.create(mediaType, plainBody);
            requestBuilder.post(body);

            enqueue(requestBuilder.build());
        } else if (uploadFile != null) {
            if (!uploadFile.exists()) {
                // A missing file returns without enqueueing or signaling the emitter, so the
                // subscriber receives no event.
                return;
            }
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each param becomes a text part via String.valueOf, so a null value is sent as
                // "null".
                bodyBuilder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile);
            bodyBuilder.addFormDataPart(fileFormField, uploadFile.getPath(), body);
            requestBuilder.post(bodyBuilder.build());
            enqueue(requestBuilder.build());
        } else {
            // No raw body and no file: params are serialized to JSON and posted by sendFileBody.
            RxUtils.createFromCallable(this::buildParams)
                    .subscribe(this::sendFileBody);
        }
    }

    private String buildParams() {
        return cachedBody == null ? JsonUtil.toJson(params) : cachedBody;
    }

    private void sendFileBody(String it) throws IOException {
        RequestBody body;
        if (compressBody) {
            Buffer gzipped = new Buffer();
            BufferedSink sink = Okio.buffer(new GzipSink(gzipped));
            sink.writeUtf8(it);
            // Closing the gzip sink writes its trailer into the buffer; reading before close would
            // give incomplete data.
            sink.close();
            // Set on the shared builder, so the header stays for later sends from this instance.
            requestBuilder.header("Content-Encoding", "gzip");
            body = RequestBody.create(JSON_MEDIA_TYPE, gzipped.readByteString());
        } else {
            body = RequestBody.create(JSON_MEDIA_TYPE, it);
        }
        requestBuilder.post(body);
        enqueue(requestBuilder.build());
    }

    @Override
    public Observable<DATA> request(String rawUrl, Map<String, ?> params) {
        // Merges params, then takes the POST-style fetch path, not the GET-style one.
        setParams(params);
        return fetch(rawUrl);
    }

    protected Callback createCallback() {
        // Builds a fresh callback capturing the current observer, so it must run after a send path
        // sets it.
        return new ResponseCallback<>(this, observer, dataClass);
    }

    @Override
    public RequestBuilder<DATA> param(String key, Object value) {
        return addParam(key, value);
    }

    @Override
    public RequestBuilder<DATA> paramIf(String key, Object value, boolean condition) {
        return addParam(key, value, condition);
    }

    @Override
    public RequestBuilder<DATA> addParamIf(String key, Object value, boolean condition) {
        return addParam(key, value, condition);
    }

    @Override
    public RequestBuilder<DATA> params(Map<String, ?> params) {
        return setParams(params);
    }

    @Override
    public RequestBuilder<DATA> addParams(Map<String, ?> params) {
        return setParams(params);
    }

    @Override
    public RequestBuilder<DATA> responseFilter(Function1<? super ServerResponse, Boolean> filter) {
        return filter(filter);
    }

    @Override
    public RequestBuilder<DATA> prepare() {
        return enableAsync();
    }

    @Override
    public Observable<DATA> get(String uri) {
        return request(uri);
    }

    @Override
    public Observable<DATA> path(String uri) {
        return request(uri);
    }

    @Override
    public Observable<DATA> post(String url) {
        return fetch(url);
    }

    @Override
    public Observable<DATA> postParams(String url, Map<String, ?> params) {
        return request(url, params);
    }

    protected void enqueue(Request request) {
        ApiClients.enqueue(request, createCallback());
    }

    /**
     * Hook that ResponseCallback calls on the main thread with each valid ServerResponse; empty
     * here.
     */
    public void onServerResponse(ServerResponse serverRes, Response response) {

    }

    protected String transformUrl(String rawUrl) {
        return rawUrl;
    }
}
