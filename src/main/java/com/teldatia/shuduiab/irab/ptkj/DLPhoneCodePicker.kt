/*
 * Loads a localized, AES-encrypted table of phone dialing codes from app-private files and shows
 * it as a single-choice dialog. The singleton from shared() keeps three parallel arrays: codes
 * such as "+86", country names, and display items that join the two. loadPhoneCodes must run
 * before showPhoneCodeDialog, which dereferences the codes with !!. The file name is chosen from
 * the set-up language, and the file is read, decrypted with DLJsonTool's secret and parsed as a
 * JSON array. If non-empty content fails to parse, a built-in list of twelve codes is used
 * instead.
 */
package com.teldatia.shuduiab.irab.ptkj

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ptkj.Aes.AesUtilForHaiwan
import com.teldatia.shuduiab.irab.resourceloader.DLJsonTool
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DLPhoneCodePicker private constructor() : YQConstants{
    /**
     * mCodes, mCountries and mItems are parallel, so index i describes the same entry in each. The
     * dialog's tapped index is used to read mCodes.
     */
    private var mCodes: Array<String?>? = null
    private var mCountries: Array<String?>? = null
    private var mItems: Array<String?>? = null
    private val mFileName = "lajjy_phone_codes.json"

    companion object {
        /**
         * Created eagerly, and the private constructor leaves this as the only instance.
         */
        private val gInstance = DLPhoneCodePicker()

        private fun getCodeFileName(aContext: Context): String {
            // Unlisted languages keep the English suffix, and Simplified Chinese uses none. For
            // example, "zh-Hans" gives lajjy_phone_codes.json and "ja" gives
            // lajjy_phone_codes_en.json.
            var type = "_en"
            val setUpLanguage = IRABK.shared().getSetUpLanguage(aContext)
            when (setUpLanguage) {
                "zh-Hans" -> {
                    type = ""
                }
                "zh-Hant" -> {
                    type = "_zh-Hant"
                }
                "en" -> {
                    type = "_en"
                }
                "de-DE" -> {
                    type = "_de-DE"
                }
                "fr-CA" -> {
                    type = "_fr-CA"
                }
                "ko-KR" -> {
                    type = "_ko-KR"
                }
                "th-TH" -> {
                    type = "_th-TH"
                }
            }
            return "lajjy_phone_codes$type.json"
        }

        @JvmStatic
        fun shared(): DLPhoneCodePicker {
            return gInstance
        }
    }

    fun showPhoneCodeDialog(
        aActivity: Activity,
        aDefaultCode: String?,
        aPhoneCodePickerListener: Function1<String, Unit>
    ) {
        // Preselects the entry equal to aDefaultCode, which must include the plus, such as "+44".
        // A null or unmatched code leaves index 0 preselected.
        var selected = 0
        val count = mCodes!!.size
        val codes = mCodes
        val items = mItems
        for (i in 0 until count) {
            if ((aDefaultCode == codes!![i])) {
                selected = i
                break
            }
        }
        val builder = AlertDialog.Builder(aActivity)
        val title: String = HWUtil.getLocalizedString(aActivity.applicationContext, "mosdk_form_select_phone_code_title")
        val okBtnTitle = HWUtil.getLocalizedString(aActivity.applicationContext,"mosdk_form_select_phone_code_ok_btn_title")
        builder.setTitle(title)
        // Each tap delivers the tapped code to the listener at once, and rows whose code is null
        // are skipped. The single-choice list does not close the dialog on tap.
        builder.setSingleChoiceItems(items, selected,
            DialogInterface.OnClickListener { dialog, which ->
                val code = codes!![which]
                if (code != null) {
                    aPhoneCodePickerListener(code)
                }
            })
        // OK only closes the dialog, because the choice was already delivered on tap.
        builder.setPositiveButton(okBtnTitle,
            DialogInterface.OnClickListener { dialog, which -> //默认的代码已经选中了
            })
        builder.show()
    }

    fun loadPhoneCodes(aContext: Context) {
        // This public entry derives the locale-specific file name before loading.
        loadPhoneCodes(aContext, getCodeFileName(aContext))
    }

    //从filedir下读取加密的号码表
    private fun loadPhoneCodes(aContext: Context?, fileName: String?) {
        if (aContext == null) {
            return
        }
        if (fileName == null) {
            return
        }
        val stringBuilder = StringBuilder()
        try {
            // A null or empty resolved name returns early and leaves any previously loaded arrays
            // unchanged.
            val jsonName = DLJsonTool.jsonNamed(aContext, fileName)
            if (jsonName == null || jsonName.isEmpty()) {
                return
            }
            // openFileInput reads from the app's private files directory, and use closes the
            // reader on every exit.
            BufferedReader(
                InputStreamReader(aContext.openFileInput(jsonName))
            ).use { bufferedReader ->
                var line: String = ""
                // readLine drops line breaks, so the lines are concatenated into one ciphertext
                // string.
                while (bufferedReader.readLine().also({ if (it != null) line = it }) != null) {
                    stringBuilder.append(line)
                }
            }
        } catch (e: IOException) {
            // An IO failure is only logged, and whatever was read before it is still decrypted
            // below.
            e.printStackTrace()
        }
        val result = stringBuilder.toString()
        // An empty read skips everything below, so the arrays keep their prior values, which are
        // null on the first load.
        if (result != null && !result.isEmpty()) {
            val aesResult = AesUtilForHaiwan.decryptAES(result, DLJsonTool.getSECRET())
            var array: JSONArray? = null
            try {
                // Output that is not a JSON array is logged and leads to the built-in list below.
                array = JSONArray(aesResult)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (array != null) {
                val length = array.length()
                // The arrays are reallocated to the parsed length, replacing any earlier table.
                mCodes = arrayOfNulls(length)
                mCountries = arrayOfNulls(length)
                mItems = arrayOfNulls(length)
                for (i in 0 until length) {
                    var codeJSON: JSONObject? = null
                    try {
                        // A bad entry is logged and keeps nulls from the point where it failed.
                        // For example, an entry with a code but no "en" key sets mCodes[i] while
                        // mCountries[i] and mItems[i] stay null.
                        codeJSON = array[i] as JSONObject
                        val code = codeJSON.getInt("code")
                        // The code gets a leading plus, so {"code":49,"en":"Germany"} yields "+49"
                        // and the item "Germany(+49)".
                        mCodes!![i] = "+$code"
                        // Names always come from the "en" key, whichever language file was loaded.
                        val country = codeJSON.getString("en")
                        mCountries!![i] = country
                        mItems!![i] = country + "(" + mCodes!![i] + ")"
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } else {
                // The fallback keeps all three arrays aligned at twelve entries.
                mCodes = arrayOf("+86","+1","+44","+82","+66","+852","+853","+886","+65","+49","+33","+81" )
                mCountries =
                    arrayOf<String?>("China", "United States of America", "United Kiongdom", "Korea", "Thailand", "Hongkong", "Macao", "Taiwan", "Singapore", "Germany", "France", "Japan")
                // Items are built in the same "name(+code)" form as the parsed path.
                mItems = Array<String?>(mCodes!!.size) { i -> mCountries!![i] + "(" + mCodes!![i] + ")" }
            }
        }
    }
}
