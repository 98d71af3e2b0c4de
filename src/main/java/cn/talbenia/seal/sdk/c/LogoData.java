/*
 * Serializable holder for a logo byte array; setData keeps the given array reference without
 * copying it.
 */
package cn.talbenia.seal.sdk.c;

import java.io.Serializable;

/**
 * Logo数据
 */
public class LogoData implements Serializable {

    private byte[] data;

    public void setData(byte[] data){
        this.data=data;
    };

    public byte[] getData(){
        return this.data;
    }
}
