// Stand-in for the Baidu ad SDK's request parameters: takes the extras a splash request names.
package com.baidu.mobads.sdk.api;

public class RequestParameters {

    public static class Builder {

        public Builder addExtra(String key, String value) {
            // The key and value are dropped in this stub, unlike the Baidu SDK's builder, which
            // keeps them for the request.
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
