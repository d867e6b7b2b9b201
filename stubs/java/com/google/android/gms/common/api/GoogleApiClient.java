// Stand-in for Google Play services' GoogleApiClient (app indexing): no version is served. It
// holds only what the reader calls and connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The api argument is ignored here, while Play services' builder registers it.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
