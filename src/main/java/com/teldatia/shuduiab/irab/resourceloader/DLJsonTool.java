/*
 * Unpacks JSON files from one combined asset into app-private files and maps each original name to
 * its generated file name. loadJsonInfors parses a JSON index asset into DLJsonInfor entries and
 * keeps the first secret value it reads. dealWithJsonsFile then copies each entry's bytes in index
 * order into a private file. jsonNamed triggers that unpack once and returns a file name, not
 * content, and base64Decode also decodes names for DLImageTool.
 */
package com.teldatia.shuduiab.irab.resourceloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import com.teldatia.shuduiab.irab.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLJsonTool {
    private static final String TAG = "DLJsonTool";
    private static final DLJsonTool instance = new DLJsonTool();
    /**
     * Filled by loadJsonInfors from the index and never replaced once set.
     */
    private static String SECRET;
    private HashMap<String, String> mCachesJsonInfor = new HashMap<String, String>();//存放Json信息的缓存
    private List<DLJsonInfor> mJsonFileList = new ArrayList<>();
    private boolean mIsJsonInforLoaded = false;
    private volatile boolean mIsJsonDealed = false;

    public static DLJsonTool shared() {
        return instance;
    }

    private DLJsonTool() {

    }

    /**
     * Returns null until loadJsonInfors has read an entry that carries a secret.
     */
    public static String getSECRET() {
        return SECRET;
    }

    /**
     * Parses the index asset just as DLImageTool.loadImageInfors does, joining lines with no
     * separator and dropping any element whose fields fail to parse.
     */
    void loadJsonInfors(Context aContext) {
        if (mIsJsonInforLoaded)
            return;
        if (aContext == null)
            return;

        StringBuilder totalStr = new StringBuilder();
        try {
            AssetManager assetManager = aContext.getAssets();
            String jsonName = aContext.getString(R.string.haiwan_json_files_name);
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
                    origin = base64Decode(origin, "utf-8");
                    String name = itemObj.getString("uuidName");
                    int size = itemObj.getInt("size");
                    int preSize = itemObj.getInt("preFixSize");

                    // While SECRET is still null, every entry is asked for "secret"; an entry
                    // without it throws JSONException and is skipped by the catch.
                    if (SECRET == null)
                        SECRET = itemObj.getString("secret");

                    DLJsonInfor info = new DLJsonInfor(origin, name, size, preSize);
                    this.mJsonFileList.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mIsJsonInforLoaded = true;

    }

    /**
     * Synchronized so concurrent first callers unpack only once; the index is loaded first if it
     * is still missing.
     */
    synchronized void dealWithJsonsFile(Context aContext) {
        if (!mIsJsonInforLoaded)
            loadJsonInfors(aContext);

        if (mIsJsonDealed)
            return;

        //取出全局文件
        AssetManager assetmanager = aContext.getAssets();
        String jsonFilename = aContext.getString(R.string.haiwan_jsons_files);
        try (DataInputStream jsonInputStream = new DataInputStream(assetmanager.open(jsonFilename))) {

            if (this.mJsonFileList != null) {
                for (int i = 0; i < this.mJsonFileList.size(); i++) {
                    DLImageInfor info = this.mJsonFileList.get(i);
                    // No prefix bytes are skipped here, so entries sit back to back: sizes 10 and
                    // 20 take bytes 0 to 9 and 10 to 29.
                    int jsonSize = info.getmSize();
                    byte[] buff = new byte[jsonSize];
                    jsonInputStream.readFully(buff);

                    String jsonName = info.getmName();
                    // MODE_PRIVATE replaces an existing file of that name, so a repeated unpack
                    // after a failure starts clean.
                    try (FileOutputStream fileStream = aContext.openFileOutput(jsonName, Context.MODE_PRIVATE)) {
                        fileStream.write(buff);
                    }
                    String origin = info.getmOrigin();
                    this.mCachesJsonInfor.put(origin, jsonName);

                }

            }

            // Reached only when every entry was copied; an IOException leaves the flag false, so
            // jsonNamed tries again later.
            mIsJsonDealed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the original name exactly as given, with no extension added, and returns the
     * generated private file name or null. Callers have to open that file themselves.
     */
    public static String jsonNamed(Context aContext, String name) {
        if (!instance.mIsJsonDealed && aContext != null)
            instance.dealWithJsonsFile(aContext);

        if (instance.mCachesJsonInfor != null && !instance.mCachesJsonInfor.isEmpty()) {
            return instance.mCachesJsonInfor.get(name);
        }
        return null;
    }

    /**
     * True only after a complete unpack without an IOException.
     */
    public boolean isJsonsLoadedSuccess() {
        return this.mIsJsonDealed;
    }

    /**
     * Base64-decodes the text with the DEFAULT flag, then builds a string in the named charset. An
     * unsupported charset name returns an empty string rather than throwing.
     */
    public String base64Decode(String aText, String aEncode) {
        byte[] content = Base64.decode(aText, Base64.DEFAULT);

        try {
            return new String(content, aEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }
}
