/*
 * Unpacks images from one combined asset into app-private files and serves them as Bitmap or
 * Drawable by original name. loadImageInfors first parses a JSON index asset that describes each
 * packed image. dealWithImagesFile then walks the combined asset in index order, skipping each
 * entry's prefix bytes and copying its size bytes into a file under the generated name. It also
 * records a map from original name to generated name. bitmapNamed and drawableNamed trigger that
 * unpacking on first use, then look the name up in the map and decode the private file; all state
 * lives in one shared instance.
 */
package com.teldatia.shuduiab.irab.resourceloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.teldatia.shuduiab.irab.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLImageTool {

    private static final String TAG = "DLImageTool";
    /**
     * Eager singleton; the static lookup methods read its fields directly.
     */
    private static final DLImageTool instance = new DLImageTool();
    /**
     * Maps each decoded original name, extension included, to its generated file name; only
     * dealWithImagesFile fills it.
     */
    private HashMap<String, String> mCachesImageInfor = new HashMap<String, String>();//存放图片信息的缓存
    /**
     * Entries are kept in JSON order, which has to match the byte order inside the combined asset.
     */
    private List<DLImageInfor> mImageFileList = new ArrayList<>();
    private boolean mIsImageInforLoaded = false;
    /**
     * Volatile, so the unlocked check in bitmapNamed and drawableNamed sees an unpack that
     * finished on another thread.
     */
    private volatile boolean mIsImageDealed = false;

    public static DLImageTool shared() {
        return instance;
    }

    private DLImageTool() {

    }

    /**
     * Reads the index asset named by a string resource, joining its lines with no separator, and
     * turns each array element into a DLImageInfor. An element missing one of the four fields is
     * dropped by the catch, and parsing goes on with the next element.
     */
    void loadImageInfors(Context aContext) {
        if (mIsImageInforLoaded)
            return;
        if (aContext == null)
            return;

        StringBuilder totalStr = new StringBuilder();
        try {
            AssetManager assetManager = aContext.getAssets();
            String jsonName = aContext.getString(R.string.haiwan_image_files_name);
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(jsonName)));
            String line = "";
            while ((line = bf.readLine()) != null) {
                totalStr.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        String json = totalStr.toString();
        // Empty text, as when the asset could not be opened, returns without setting the loaded
        // flag, so a later call tries again.
        if (json == null || json.length() == 0)
            return;


        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject itemObj = (JSONObject) jsonArray.get(i);

                    String origin = itemObj.getString("originName");
                    // The index stores the original name in Base64; it is decoded as UTF-8 through
                    // DLJsonTool.
                    origin = DLJsonTool.shared().base64Decode(origin, "utf-8");
                    String name = itemObj.getString("uuidName");
                    int size = itemObj.getInt("size");
                    int preSize = itemObj.getInt("preFixSize");
                    DLImageInfor info = new DLImageInfor(origin, name, size, preSize);
                    this.mImageFileList.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // This flag is set even when the text was not a JSON array, so a bad index is not read
        // again.
        mIsImageInforLoaded = true;

    }

    /**
     * Synchronized so two first callers do not write the files twice; the index is loaded here
     * first if it is still missing.
     */
    synchronized void dealWithImagesFile(Context aContext) {
        if (!mIsImageInforLoaded)
            loadImageInfors(aContext);

        // The flag is checked again under the lock, because callers test it before they enter.
        if (mIsImageDealed)
            return;

        //取出全局文件
        AssetManager assetmanager = aContext.getAssets();
        String imgFilename = aContext.getString(R.string.haiwan_images_files);
        try (DataInputStream imgInputStream = new DataInputStream(assetmanager.open(imgFilename))) {

            if (this.mImageFileList != null) {
                for (int i = 0; i < this.mImageFileList.size(); i++) {
                    DLImageInfor info = this.mImageFileList.get(i);
                    int preSize = info.getmPreSize();
                    int imgSize = info.getmSize();
                    // preSize counts the bytes between the end of the previous image and this one.
                    // For example, entries (preSize 4, size 100) then (preSize 8, size 50) read
                    // bytes 4 to 103 and 112 to 161.
                    imgInputStream.skipBytes(preSize);

                    byte[] buff = new byte[imgSize];
                    // readFully throws EOFException if the asset ends early. The outer catch then
                    // ends the loop and leaves mIsImageDealed false, so the next lookup unpacks
                    // again from the start.
                    imgInputStream.readFully(buff);

                    String imgName = info.getmName();
                    // MODE_PRIVATE replaces any existing file of the same name, so a repeated
                    // unpack rewrites files rather than appending to them.
                    try (FileOutputStream fileStream = aContext.openFileOutput(imgName, Context.MODE_PRIVATE)) {
                        fileStream.write(buff);
                    }
                    String origin = info.getmOrigin();
                    this.mCachesImageInfor.put(origin, imgName);

                }

            }

            // Reached only after every entry has been written.
            mIsImageDealed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks on the first call when a context is given, then appends ".png" to the name before
     * the lookup, so "icon" looks up "icon.png". Returns null when the map is empty, the name is
     * unknown, or the file cannot be read.
     */
    public static Bitmap bitmapNamed(Context aContext, String name) {
        if (!instance.mIsImageDealed && aContext != null)
            instance.dealWithImagesFile(aContext);

        if (instance.mCachesImageInfor != null && !instance.mCachesImageInfor.isEmpty()) {
            String tName = instance.mCachesImageInfor.get(name + ".png");
            if (tName == null)
                return null;
            try (FileInputStream imgStream = aContext.openFileInput(tName)) {
                return BitmapFactory.decodeStream(imgStream);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }


    /**
     * Same lookup as bitmapNamed, but the decoded bitmap is wrapped in a BitmapDrawable.
     */
    public static Drawable drawableNamed(Context aContext, String name) {
        if (!instance.mIsImageDealed && aContext != null)
            instance.dealWithImagesFile(aContext);

        if (instance.mCachesImageInfor != null && !instance.mCachesImageInfor.isEmpty()) {
            String tName = instance.mCachesImageInfor.get(name + ".png");
            if (tName == null)
                return null;

            try (FileInputStream imgStream = aContext.openFileInput(tName)) {
                Bitmap bitmap = BitmapFactory.decodeStream(imgStream);

                return new BitmapDrawable(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * True only after a full unpack has finished without an IOException.
     */
    public boolean isImagesLoadedSuccess() {
        return this.mIsImageDealed;
    }


}
