/*
 * Same record as DLImageInfor, kept as its own type for the JSON index.
 */
package com.teldatia.shuduiab.irab.resourceloader;

public class DLJsonInfor extends DLImageInfor {
    DLJsonInfor(String origin, String name, int size, int preSize) {
        super(origin, name, size, preSize);
    }
}
