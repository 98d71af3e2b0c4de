/*
 * Sends form-encoded POST requests built from a SealRequest and returns the response body as text,
 * using one Apache DefaultHttpClient for every call. createPost sets the URL and headers from the
 * request map and encodes the non-null parameters. execute runs the request, and executeAsString
 * reads a 200 body through CodecUtils.readStream. createHttpClient builds a client with plain and
 * TLS schemes, pooled thread-safe connections, 25-second timeouts and redirects turned off.
 * Checked IOException and HttpStatusException are rethrown unchecked through sneakyThrow, so they
 * reach callers although no method declares them.
 */
package cn.talbenia.seal.sdk.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import cn.talbenia.seal.sdk.b.HttpStatusException;
import cn.talbenia.seal.sdk.c.SealRequest;
import cn.talbenia.seal.sdk.e.CodecUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient
 */
public abstract class BaseSealHttpClient implements SealHttpClient {
    /** DefaultHttpClient */
    private final DefaultHttpClient httpClient;

    /**
     * Fixed in the constructor and sent as the User-Agent header on every POST built by
     * createPost.
     */
    private final String userAgent;

    /**
     * 构造方法
     * @param httpClient
     */
    public BaseSealHttpClient(DefaultHttpClient httpClient) {
        // The client is not created here; every execute call goes through it, and createHttpClient
        // can supply one with matching settings.
        this.httpClient = httpClient;
        this.userAgent = "sealverifyapi1.0";
    }

    /**
     * 过滤无效参数
     * @param params
     * @return NameValuePair的List
     */
    private List filterNonNull(NameValuePair... params) {
        // Keeps the input order and drops pairs whose value is null, so they are not sent as empty
        // form fields. For example, a=1 and b=null yield only a=1.
        List pairsList = new ArrayList();
        for (int i = 0; i < params.length; i++) {
            NameValuePair param = params[i];
            if (param.getValue() != null) {
                pairsList.add(param);
            }
        }
        return pairsList;
    }

    /**
     * 创建HttpClient
     * @return DefaultHttpClient
     */
    public static final DefaultHttpClient createHttpClient() {
        // Port 80 is registered for plain sockets and port 443 for TLS; a URL with any other
        // scheme has no registered factory.
        SchemeRegistry registry = new SchemeRegistry();
        final PlainSocketFactory sf = PlainSocketFactory.getSocketFactory();
        registry
                .register(new Scheme("http", sf,
                        80));
        final SSLSocketFactory ssl = SSLSocketFactory.getSocketFactory();
        registry.register(new Scheme("https", ssl, 443));

        HttpParams httpParams = createHttpParams();
        // With redirects off, a 3xx reply is not followed. It reaches executeAsString and falls
        // into the non-200 branch.
        HttpClientParams.setRedirecting(httpParams, false);
        // The thread-safe manager pools connections, so one client built here can serve requests
        // from several threads.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                httpParams, registry);
        return new DefaultHttpClient(manager, httpParams);
    }

    /**
     * 创建HttpParams
     * @return HttpParams
     */
    private static final HttpParams createHttpParams() {
        HttpParams result = new BasicHttpParams();
        // Stale checking is off, which is why execute closes expired connections itself. Connect
        // and read timeouts are 25000 ms each, and the socket buffer is 8192 bytes.
        HttpConnectionParams.setStaleCheckingEnabled(result, false);
        HttpConnectionParams.setConnectionTimeout(result, 25000);
        HttpConnectionParams.setSoTimeout(result, 25000);
        HttpConnectionParams.setSocketBufferSize(result, 8192);
        return result;
    }

    /**
     * 执行请求，出错时中止请求
     * @param request
     * @return HttpResponse
     */
    public HttpResponse execute(HttpRequestBase request) {
        HttpResponse rep = null;
        try {
            // Since pooled connections are not stale-checked, those whose keep-alive has expired
            // are closed here before each request instead of being reused.
            httpClient.getConnectionManager().closeExpiredConnections();
            rep = httpClient.execute(request);
        } catch (IOException e) {
            // Aborting releases the connection held by the failed request before the original
            // IOException is rethrown unchecked.
            request.abort();
            throw sneakyThrow(e);
        }
        return rep;
    }

    @Override
    public HttpPost createPost(SealRequest requestBean,
            NameValuePair... params) {
        // The target URL is the "l" entry of the request.
        HttpPost post = new HttpPost(
                requestBean.getParams().get("l"));
        // Only the l and u entries of the request map are read here; the form body comes from
        // params alone.
        post.addHeader("User-Agent", userAgent);
        post.addHeader("u", requestBean.getParams().get("u"));
        
        
        try {
            post.setEntity(new UrlEncodedFormEntity(filterNonNull(params),
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // 设备不支持编码异常 处理
            throw new IllegalArgumentException(
                    "Unable to encode http parameters.");
        }
        return post;
    }

    /**
     * 返回String类型请求结果
     * @param request
     * @return Object
     */
    public Object executeAsString(HttpRequestBase request) {
        // Stays null when a 200 response has no entity or no stream, or when reading the body
        // fails.
        Object result = null;
        
        try {
            HttpResponse response = execute(request);
            StatusLine status = response.getStatusLine();
            // Only status 200 counts as success; any other code, including a 3xx, ends in
            // HttpStatusException.
            switch (status.getStatusCode()) {
            case HttpStatus.SC_OK:
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    try {
                        if (instream != null) {
                            result = CodecUtils.readStream(instream);
                        }

                    } catch (Throwable e) {
                        // A read failure is printed rather than rethrown, so the caller gets null
                        // instead of an exception.
                        e.printStackTrace();
                    } finally {
                        if (instream != null) {
                            // The stream is closed here because readStream reads to the end
                            // without closing it.
                            instream.close();
                        }
                    }
                }
                break;
            default:
                // Consuming the body releases the pooled connection before the status exception is
                // thrown.
                response.getEntity().consumeContent();
                throw new HttpStatusException();
            }
        } catch (IOException e) {
            // Both checked exceptions leave this method unchanged, without being declared.
            throw sneakyThrow(e);
        } catch (HttpStatusException e) {
            throw sneakyThrow(e);
        }
        return result;
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the compiler accepts throwing a checked exception that is
        // not declared. The RuntimeException return type lets callers write throw sneakyThrow(e);
        // the method never actually returns.
        throw (T) thrown;
    }

}
