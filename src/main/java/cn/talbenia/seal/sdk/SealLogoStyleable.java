/*
 * Holds the integer array of the logo view's custom attributes, plus the position of each
 * attribute within that array.
 */
package cn.talbenia.seal.sdk;

/**
 * 自定义控件属性资源
 */
public final class SealLogoStyleable {

    public static final int[] sealLogoStyle = { 2130771968, 2130771969,
            2130771970, 2130771971, 2130771972 };

    /**
     * Each index constant selects one entry of sealLogoStyle: clickable is the first entry and
     * align the fifth.
     */
    public static final int sealLogoStyle_clickable = 0;

    public static final int sealLogoStyle_displayable = 1;

    public static final int sealLogoStyle_logoWidth = 2;

    public static final int sealLogoStyle_logoHeight = 3;

    public static final int sealLogoStyle_align = 4;

}
