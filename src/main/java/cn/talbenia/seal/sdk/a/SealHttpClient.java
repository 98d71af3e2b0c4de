package cn.talbenia.seal.sdk.a;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

import cn.talbenia.seal.sdk.c.SealRequest;

/**
 * SealHttpClient接口
 */
public interface SealHttpClient {

    /**
     * 执行请求，获得执行结果
     * @param request HTTP请求
     * @return HTTP请求返回的执行结果
     */
    public Object executeRequest(HttpRequestBase request);

    /**
     * 创建POST请求
     * @param bean
     * @param params HTTP 参数
     * @return HttpPost
     */
    public HttpPost createPost(SealRequest bean, NameValuePair... params);

}
