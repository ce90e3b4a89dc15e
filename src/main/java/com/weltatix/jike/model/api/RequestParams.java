/*
 * Holds paging and query fields for a request, built only through its Builder because the
 * constructor is private.
 */
package com.weltatix.jike.model.api;

import com.weltatix.jike.network.ApiUrl;

import java.util.List;

public class RequestParams {
    public String keyword;
    public List<String> ids;
    public int limit;
    public int offset;
    public int page;
    public String scope;

    private RequestParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> ids;
        private String scope;

        /**
         * The builder fills limit from ApiUrl.getApiVersion() when it is created. offset starts at
         * 0 and page at Java's int default of 0.
         */
        private int limit = ApiUrl.getApiVersion();
        private int offset = 0;
        private String keyword;
        private int page;

        public Builder setIds(List<String> ids) {
            this.ids = ids;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setPage(int page) {
            this.page = page;
            return this;
        }

        /**
         * Copies every builder field into a new RequestParams. Only ids, offset and page have
         * setters, so the other fields keep the builder's starting values.
         */
        public RequestParams build() {
            RequestParams params = new RequestParams();
            params.ids = ids;
            params.limit = limit;
            params.offset = offset;
            params.keyword = keyword;
            params.page = page;
            params.scope = scope;
            return params;
        }
    }
}
