/*
 * Holds one account's ID, name and token, and sorts the account by the suffix of its name. "@yk"
 * marks a guest and keeps the rest of the name as the device; "@google" and "@facebook" keep the
 * rest as that platform's ID and set its flag. The two nullable constructors keep the defaults
 * unless ID, name and token are all non-null. The two full constructors first store the given
 * values, then let the name suffix override them. The query methods combine these flags, IDs and
 * the bind account.
 */
package com.teldatia.shuduiab.irab

public class LTUser {
    private var mID: String = ""
    private var mName: String = ""
    private var mToken: String = ""
    private var mDevice: String = ""
    private var mIsGuestAccount: Boolean = false
    private var mFacebookID: String = ""
    private var mIsFacebookAccount: Boolean = false
    private var mGoogleID: String = ""
    private var mIsGoogleAccount: Boolean = false
    private var mModifiers: Int = 0
    // 第三方平台
    private var mAccount: String? = null
    /**
     * Starts as "" rather than null, so a constructor that never sets it leaves no third-party
     * account bound.
     */
    private var mBindAccount: String? = ""
    private var mThirdType: String = ""

    /**
     * mAccount is set to "" first, so account is "" rather than null even when any argument is
     * null.
     */
    constructor(aID: String?, aName: String?, aToken: String?) {
        mAccount = ""
        if (aID != null && aName != null && aToken != null) {
            mID = aID
            mToken = aToken

            mName = aName
            mAccount = aName

            // The checks run in order and a name can end with only one of these suffixes, so at
            // most one branch runs.
            if (aName.endsWith("@yk")) {
                mIsGuestAccount = true
                // Drops the three-character "@yk" suffix, e.g. "dev123@yk" (9 chars) gives
                // "dev123".
                mDevice = aName.substring(0, aName.count() -3)
            }
            else if (aName.endsWith("@google")) {
                // Drops the seven-character "@google" suffix, e.g. "abc@google" (10 chars) gives
                // "abc".
                mGoogleID = aName.substring(0, aName.count() -7)
                mIsGoogleAccount = true
            }
            else if (aName.endsWith("@facebook")) {
                mFacebookID = aName.substring(0, aName.count() -9)
                mIsFacebookAccount = true
            }
        }
    }

    /**
     * mAccount is not assigned here, so account stays null. Both platform flags start false and
     * are set only by a matching suffix or by a non-empty ID argument.
     */
    constructor(aID: String, aName: String, aToken: String, aDevice: String, aIsGuest: Boolean, aFacebook: String, aGoogle: String, aModifiers: Int) {
        mID = aID
        mToken = aToken

        mName = aName
        mDevice = aDevice
        // May be overridden below; a "@yk" name forces guest to true, but no branch sets it to
        // false.
        mIsGuestAccount = aIsGuest
        mFacebookID = aFacebook
        mGoogleID = aGoogle
        mModifiers = aModifiers

        mIsGoogleAccount = false
        mIsFacebookAccount = false

        if (aName.endsWith("@yk")) {
            mIsGuestAccount = true
            mDevice = aName.substring(0, aName.count() -3)
        }
        else if (aName.endsWith("@google")) {
            mGoogleID = aName.substring(0, aName.count() -7)
            mIsGoogleAccount = true
        }
        else if (aName.endsWith("@facebook")) {
            mFacebookID = aName.substring(0, aName.count() -9)
            mIsFacebookAccount = true
        }
        else {
            if (aGoogle.length > 0) {
                mIsGoogleAccount = true
            }
            if (aFacebook.length > 0) {
                mIsFacebookAccount = true
            }
            // 将google和facebook存入bind
            mBindAccount = aName
        }
    }

    /**
     * Like the three-argument constructor, but it also takes a bind account and third type, each
     * kept only when non-null and non-empty.
     */
    constructor(aID: String?, aName: String?, aBindAccount: String?, aThirdtype: String?,aToken: String?) {
        mAccount = ""
        if (aID != null && aName != null && aToken != null) {
            mID = aID
            mToken = aToken

            mAccount = aName
            mName = aName
            // 将google和facebook存入bind, 判断是否为空
            if (aBindAccount != null && aBindAccount.isNotEmpty()) {
                mBindAccount = aBindAccount
            }
            if(aThirdtype != null &&  aThirdtype.isNotEmpty()){
                mThirdType = aThirdtype
            }


            if (aName.endsWith("@yk")) {
                mIsGuestAccount = true
                mDevice = aName.substring(0, aName.count() -3)
            }
            else if (aName.endsWith("@google")) {
                mGoogleID = aName.substring(0, aName.count() -7)
                mIsGoogleAccount = true
            }
            else if (aName.endsWith("@facebook")) {
                mFacebookID = aName.substring(0, aName.count() -9)
                mIsFacebookAccount = true
            }
        }
    }

    /**
     * Unlike the other full constructor, the bind account is taken as given, even null, and it is
     * not replaced by the name.
     */
    constructor(aID: String, aName: String, aBindAccount: String?, aThirdType: String, aToken: String, aDevice: String, aIsGuest: Boolean, aFacebook: String, aGoogle: String, aModifiers: Int) {
        mID = aID
        mToken = aToken

        mName = aName
        mDevice = aDevice
        mIsGuestAccount = aIsGuest
        mFacebookID = aFacebook
        mGoogleID = aGoogle
        mModifiers = aModifiers

        mIsGoogleAccount = false
        mIsFacebookAccount = false

        // 将google和facebook存入bind
        mBindAccount = aBindAccount

        mThirdType = aThirdType

        if (aName.endsWith("@yk")) {
            mIsGuestAccount = true
            mDevice = aName.substring(0, aName.count() -3)
        }
        else if (aName.endsWith("@google")) {
            mGoogleID = aName.substring(0, aName.count() -7)
            mIsGoogleAccount = true
        }
        else if (aName.endsWith("@facebook")) {
            mFacebookID = aName.substring(0, aName.count() -9)
            mIsFacebookAccount = true
        }
        else {
            if (aGoogle.length > 0) {
                mIsGoogleAccount = true
            }
            if (aFacebook.length > 0) {
                mIsFacebookAccount = true
            }
        }
    }

    /**
     * True only for a non-null, non-empty bind account.
     */
    fun isThirdAccountBounded(): Boolean {
        val bindAccount = mBindAccount
        return bindAccount != null && bindAccount.count() > 0
    }

    fun getThirdType(): String {
        return mThirdType
    }

    fun getBindAccount(): String? {
        return mBindAccount
    }

    fun setBindAccount(bindAccount: String?) {
        mBindAccount = bindAccount
    }

    /**
     * Guests count as third-party accounts here, as do Google and Facebook accounts.
     */
    fun isThirdAccount(): Boolean {
        return mIsGuestAccount || mIsGoogleAccount || mIsFacebookAccount
    }

    fun isGuestAccount(): Boolean {
        return mIsGuestAccount
    }

    fun isGoogleAccount(): Boolean {
        return mIsGoogleAccount
    }

    /**
     * Goes by the stored IDs rather than the flags, so a non-guest given a Google or Facebook ID
     * counts even if its name had no suffix.
     */
    fun isQuickAccount(): Boolean {
        return !mIsGuestAccount && (mFacebookID.length != 0 || mGoogleID.length != 0);
    }

    /**
     * Checks the ID, not mIsFacebookAccount, so an ID passed to a full constructor is enough.
     */
    fun isFacebookBound(): Boolean {
        return mFacebookID.length != 0
    }

    // 游客账号是否已绑定第三方账号
    fun getGuestAccountHadBeenBound(): Boolean {
        val bindAccount = mBindAccount
        // Needs both the guest flag and a non-empty bind account.
        return mIsGuestAccount && bindAccount != null && bindAccount.length > 0
    }

    var name: String
        get() {return mName}
        /**
         * The empty private setter discards any value; these properties only expose the m-prefixed
         * fields.
         */
        private set(value) {}

    var facebookID: String
        get() {return mFacebookID}
        private set(value) {}

    var ID: String
        get() {return mID}
        private set(value) {}

    var token: String
        get() {return mToken}
        private set(value) {}

    var account: String?
        get() {return mAccount}
        private set(value) {}

    val googleID: String
        get() {return mGoogleID}

    var device: String
        get() {return mDevice}
        private set(value) {}

    /**
     * Stays 0 unless a full constructor or setModifiers sets it.
     */
    fun getModifiers(): Int {return mModifiers}

    fun setModifiers(modifiers: Int) {mModifiers = modifiers}

}
