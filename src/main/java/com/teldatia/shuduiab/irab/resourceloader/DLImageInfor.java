/*
 * Immutable record for one file packed inside a combined asset: its original name, the generated
 * name it is written under, its byte length, and how many bytes come before it in the stream.
 */
package com.teldatia.shuduiab.irab.resourceloader;

public class DLImageInfor {
    private final String mOrigin ;//原始名称
    private final String mName ;//随机之后的名称
    private final int mSize ;//文件大小
    private final int mPreSize ;//前面要跳过的大小

    DLImageInfor(String origin, String name, int size, int preSize) {
        this.mOrigin = origin;
        this.mName = name;
        this.mSize = size;
        this.mPreSize = preSize;
    }

    public String getmOrigin() {
        return mOrigin;
    }

    public String getmName() {
        return mName;
    }

    public int getmPreSize() {
        return mPreSize;
    }

    public int getmSize() {
        return mSize;
    }
}
