/*
 * Holds one reward tier parsed from a single JSON object: reward entries as string maps, two
 * counters read from "num" and "nmax", and a list of integer ids from "ureward". parseJson fills
 * the fields, and the caller may set fblikeOpen afterwards.
 */
package com.teldatia.shuduiab.irab.facebook

import org.json.JSONException
import org.json.JSONObject

class FacebookActivityData {
    val reward = mutableListOf<HashMap<String, String>>()
    var num: Int = 0
        private set
    var max: Int = 0
        private set
    var ureward: List<Int> = mutableListOf()
    var fblikeOpen = 0

    @Throws(JSONException::class)
    fun parseJson(likeList: JSONObject) {
        // Both arrays are fetched before anything is added, so if either key is missing or is not
        // an array, getJSONArray throws and the object is left unchanged.
        val rewardArray = likeList.getJSONArray("reward")
        val urewardArray = likeList.getJSONArray("ureward")

        val len0 = rewardArray.length()
        for (i in 0 until len0) {
            val map = hashMapOf<String, String>()
            val obj = rewardArray.getJSONObject(i)
            val title = obj.getString("title")
            val content = obj.getString("content")
            // The per-entry "num" is kept as the raw string, unlike the top-level "num", which is
            // read with getInt.
            val numR = obj.getString("num")

            map.put("title", title)
            map.put("content", content)
            map.put("num", numR)

            // Entries are appended to the existing lists, so a second parseJson call on the same
            // instance adds to what the first call stored.
            reward.add(map)
        }

        num = likeList.getInt("num")
        max = likeList.getInt("nmax")

        val len1 = urewardArray.length()
        for (j in 0 until len1) {
            val id = urewardArray.getInt(j)
            (ureward as MutableList).add(id)
        }
    }
}
