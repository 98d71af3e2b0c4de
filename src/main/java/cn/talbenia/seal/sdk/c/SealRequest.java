/*
 * Wraps the request values in a map under the keys l, u, rn and ut. createPost reads l as the
 * target URL and u as a header.
 */
package cn.talbenia.seal.sdk.c;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求数据类
 */
public class SealRequest implements Serializable {

    /**
     * 封装好的请求参数
     */
    private Map<String, String> params;

    /**
     * 构造方法
     * @param l 请求URL
     */
    public SealRequest(String l,String u,String rn,String ut) {
        if (params == null) {
            params = new HashMap();
        }
        params.put("l", l);
        params.put("u", u);
        params.put("rn", rn);
        params.put("ut", ut);
    }

    /**
     * 获取请求参数
     * @return Map
     */
    public Map<String, String> getParams() {
        // Returns the internal map itself, so any change a caller makes also alters this request.
        return params;
    }

}
