/*
 * An IOException that carries an HTTP failure's status code, parsed response, server IP, API path
 * and a reportable flag, all assembled through the nested Builder. The builder collects values,
 * and then build() passes the flag and the cause to the private constructor and copies the rest
 * onto the public fields. getMessage formats those fields plus the cause instead of using a stored
 * message.
 */
package com.weltatix.jike.network.ex;

import com.weltatix.jike.core.domain.ServerResponse;

import java.io.IOException;

public class HttpException extends IOException {

    public int statusCode;
    public ServerResponse response;
    public String ip;
    public String apiPath;
    public boolean reportable;

    private HttpException(boolean reportable, Throwable cause) {
        super(cause);
        this.reportable = reportable;
    }

    public static Builder builder(boolean reportable) {
        return new Builder(reportable);
    }

    public static Builder newBuilder(boolean reportable) {
        return builder(reportable);
    }

    @Override
    public String getMessage() {
        // String.format prints "null" for fields the builder never set, and statusCode reads 0 if
        // setStatusCode was never called.
        return String.format("api %s code %s ip %s cause %s", apiPath, statusCode, ip, getCause());
    }

    public static class Builder {
        private int statusCode;
        private ServerResponse response;
        private String apiPath;
        private Throwable cause;
        private String ip;
        private boolean reportable;

        private Builder(boolean reportable) {
            this.reportable = reportable;
        }

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setResponse(ServerResponse response) {
            this.response = response;
            return this;
        }

        public Builder setApiPath(String url) {
            int start = url.indexOf("host.example") + "host.example".length();
            int end = url.indexOf("?");
            if (end < 0) {
                end = url.length();
            }
            apiPath = end > start ? url.substring(start, end) : url;
            return this;
        }

        public Builder setCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public Builder setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder code(int statusCode) {
            return setStatusCode(statusCode);
        }

        public Builder url(String url) {
            return setApiPath(url);
        }

        public Builder cause(Throwable cause) {
            return setCause(cause);
        }

        public Builder serverResponse(ServerResponse response) {
            return setResponse(response);
        }

        public HttpException build() {
            HttpException exception = new HttpException(reportable, cause);
            exception.statusCode = statusCode;
            exception.apiPath = apiPath;
            exception.ip = ip;
            exception.response = response;
            return exception;
        }
    }
}
