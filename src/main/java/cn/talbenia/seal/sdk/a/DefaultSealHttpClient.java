/*
 * Concrete SealHttpClient whose executeRequest returns the response body as a String via
 * executeAsString, or null when none was read.
 */
package cn.talbenia.seal.sdk.a;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class DefaultSealHttpClient extends BaseSealHttpClient {

    public DefaultSealHttpClient(DefaultHttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Object executeRequest(HttpRequestBase request) {
        return super.executeAsString(request);
    }

}
