/*
 * Records one HTTP exchange captured from OkHttp objects so it can be stored, passed between
 * components as a Parcelable and shown on screen. A caller creates an instance, which gets a
 * random UUID id, then calls wrapperRequest before sending and wrapperResponse once a response
 * arrives; duration and error are set separately. Headers are kept as JSON text of HttpHeader
 * lists and decoded again when read. getStatus derives the exchange's state from which of these
 * fields have been filled, and the Parcel constructor and writeToParcel must list the fields in
 * the same order.
 */
package com.weltatix.jike.watcher.global.room.domain.httpcapture;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;
import com.weltatix.jike.core.domain.DomainEntity;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.util.DateFormatUtils;
import com.weltatix.jike.watcher.global.support.TextFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Keep
public class HttpCapture implements DomainEntity {

    public static final String TYPE_IMAGE = "IMAGE";
    public static final String TYPE_VIDEO = "VIDEO";
    public static final String TYPE_NORMAL = "NORMAL";

    // 接口内容在内存中占用的最大长度 250KB
    public static final long MAX_CONTENT_LENGTH = 250000L;

    /**
     * 请求 id
     */
    public String id;

    /**
     * 请求全路径
     */
    public String url;

    /**
     * 请求域名
     */
    public String host;
    /**
     * 请求路径
     */
    public String path;

    /**
     * 请求方法
     */
    public String method;

    /**
     * 请求头部
     */
    public String requestHeaders;

    /**
     * 返回头部
     */
    public String responseHeader;

    /**
     * 请求MediaType
     */
    public String requestContentType;

    /**
     * 返回MediaType
     */
    public String responseContentType;

    /**
     * 状态码
     */
    public int statusCode;

    /**
     * 返回消息
     */
    public String message;

    /**
     * 请求发出时间
     */
    public long requestTime;

    /**
     * 请求用时
     */
    public long duration;

    /**
     * 请求正文大小
     */
    public long requestContentLength;

    /**
     * 返回正文大小
     */
    public long responseContentLength;

    /**
     * 接口返回的内容文本
     */
    public String responseBody;

    /**
     * 请求正文
     */
    public String requestBody;

    /**
     * 请求接口时的错误
     */
    public String error;

    /**
     * 接口类型
     */
    public String type;


    public HttpCapture() {
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Restores an instance written by writeToParcel; each read must match the write at the same
     * position and have the same type, or every later field shifts and gets the wrong value.
     */
    protected HttpCapture(Parcel in) {
        id = in.readString();
        requestTime = in.readLong();
        url = in.readString();
        host = in.readString();
        path = in.readString();
        method = in.readString();
        requestHeaders = in.readString();
        responseHeader = in.readString();
        requestContentType = in.readString();
        responseContentType = in.readString();
        statusCode = in.readInt();
        message = in.readString();
        duration = in.readLong();
        requestContentLength = in.readLong();
        responseContentLength = in.readLong();
        responseBody = in.readString();
        requestBody = in.readString();
        error = in.readString();
        type = in.readString();
    }

    private void wrapperUrl(String url) {
        this.url = url;// url 路径  http://xxxxx/xx/xxxxx?param
        Uri uri = Uri.parse(this.url);
        String host = uri.getHost();
        this.host = host;
        // 获取 path ( 一定不为空 )
        this.path = String.format("%s%s", uri.getPath(), uri.getQuery() == null ? "" : "?" + uri.getQuery());
    }

    public void wrapperRequest(Request request) {
        // The send time is stamped here, so this call must come right before the request goes out
        // for requestTime and the display string to mean the start of the call.
        this.requestTime = System.currentTimeMillis();
        this.method = request.method();
        wrapperUrl(request.url().toString());

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        // Headers are stored as a JSON list rather than a map, so repeated header names and their
        // order are kept.
        this.requestHeaders = TextFormatter.getGson().toJson(toHttpHeaderList(request.headers()));
        if (hasRequestBody) {
            try {
                if (requestBody.contentType() != null) {
                    this.requestContentType = requestBody.contentType().toString();
                }
                // OkHttp reports -1 for an unknown length; in that case the field keeps its
                // default of 0.
                if (requestBody.contentLength() != -1L) {
                    this.requestContentLength = requestBody.contentLength();
                }
            } catch (IOException e) {
                Logger.e(e.toString());
            }
        }
    }


    public void wrapperResponse(Response response) throws Throwable {
        this.statusCode = response.code();
        this.message = response.message();
        // Response headers go through the same JSON list encoding as request headers, and
        // getResponseHeaders decodes them.
        this.responseHeader = TextFormatter.getGson().toJson(toHttpHeaderList(response.headers()));

        ResponseBody responseBody = response.body();
        boolean hasBody = responseBody != null;
        if (hasBody) {
            try {
                if (responseBody.contentType() != null) {
                    this.responseContentType = responseBody.contentType().toString();
                }
                if (responseBody.contentLength() != -1L) {
                    // peekBody reads at most MAX_CONTENT_LENGTH bytes without consuming the real
                    // body, so the recorded size is capped at 250000 even when the body is larger.
                    this.responseContentLength = response.peekBody(MAX_CONTENT_LENGTH).contentLength();
                }
            } catch (IOException e) {
                Logger.e(e.toString());
            }
        }
    }

    public String getRequestStartTimeString() {
        return DateFormatUtils.formatPattern(requestTime, "yyyy-MM-dd HH:mm:ss");
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationString() {
        return String.format(Locale.CHINA, "%dms", duration);
    }

    /**
     * Treats 2xx and 3xx codes as successful, so 200 and 302 pass while 404 and 500 do not.
     */
    public boolean isValidStatusCode() {
        return statusCode >= 200 && statusCode < 400;
    }

    /**
     * Flags calls whose duration is over 500, the same unit that getDurationString prints as "ms".
     */
    public boolean overtimeWarning() {
        return this.duration > 500;
    }

    public enum Status {Requested, Complete, Failed}

    /**
     * A non-empty error wins over everything else; otherwise a statusCode still at its default 0
     * means wrapperResponse has not run yet. Any other code, including 500, counts as Complete.
     */
    public Status getStatus() {
        if (!TextUtils.isEmpty(error)) {
            return Status.Failed;
        } else if (statusCode == 0) {
            return Status.Requested;
        } else {
            return Status.Complete;
        }
    }

    private List<HttpHeader> toHttpHeaderList(Headers headers) {
        List<HttpHeader> r = new ArrayList<>();
        for (int i = 0, len = headers.size(); i < len; i++) {
            r.add(new HttpHeader(headers.name(i), headers.value(i)));
        }
        return r;
    }

    public String getRequestHeadersString() {
        return TextFormatter.toHtmlRows(getRequestHeaders());
    }

    /**
     * Decodes the JSON written by wrapperRequest back into a list of HttpHeader; the anonymous
     * TypeToken subclass keeps the generic element type for Gson.
     */
    public List<HttpHeader> getRequestHeaders() {
        return TextFormatter.getGson().fromJson(requestHeaders, new TypeToken<List<HttpHeader>>() {
        }.getType());
    }

    public String getResponseHeaderString() {
        return TextFormatter.toHtmlRows(getResponseHeaders());
    }

    public List<HttpHeader> getResponseHeaders() {
        return TextFormatter.getGson().fromJson(responseHeader, new TypeToken<List<HttpHeader>>() {
        }.getType());
    }

    public static final Parcelable.Creator<HttpCapture> CREATOR = new Parcelable.Creator<HttpCapture>() {
        @Override
        public HttpCapture createFromParcel(Parcel in) {
            return new HttpCapture(in);
        }

        @Override
        public HttpCapture[] newArray(int size) {
            return new HttpCapture[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout read by the protected constructor, so a
        // field added here must be read at the same position there.
        dest.writeString(id);
        dest.writeLong(requestTime);
        dest.writeString(url);
        dest.writeString(host);
        dest.writeString(path);
        dest.writeString(method);
        dest.writeString(requestHeaders);
        dest.writeString(responseHeader);
        dest.writeString(requestContentType);
        dest.writeString(responseContentType);
        dest.writeInt(statusCode);
        dest.writeString(message);
        dest.writeLong(duration);
        dest.writeLong(requestContentLength);
        dest.writeLong(responseContentLength);
        dest.writeString(responseBody);
        dest.writeString(requestBody);
        dest.writeString(error);
        dest.writeString(type);
    }

}
