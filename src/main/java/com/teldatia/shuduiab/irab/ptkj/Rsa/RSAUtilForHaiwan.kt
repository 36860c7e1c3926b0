package com.teldatia.shuduiab.irab.ptkj.Rsa

import android.content.Context
import android.util.Base64
import com.teldatia.shuduiab.irab.KHLog
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Session key for the request envelope: a random 16-character AES secret (AesUtilForHaiwan uses its
 * bytes as the key) and its copy RSA-encrypted with the public key in assets/mosdk_rsa_public.pem,
 * Base64 without line breaks, sent as the "message" field.
 */
object RSAUtilForHaiwan {
    private const val RSA_FILE = "mosdk_rsa_public.pem"
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    private var AESSECRET = ""
    private var ENCODEAESSECRET = ""

    @JvmStatic
    fun SetUpAesSecret(aContext: Context) {
        try {
            val pem = aContext.assets.open(RSA_FILE).bufferedReader().use { it.readText() }
            val der = Base64.decode(pem.replace(Regex("-----[^-]+-----|\\s"), ""), Base64.DEFAULT)
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der))
            val random = SecureRandom()
            val secret = String(CharArray(16) { CHARS[random.nextInt(CHARS.length)] })
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            ENCODEAESSECRET = Base64.encodeToString(cipher.doFinal(secret.toByteArray()), Base64.NO_WRAP)
            AESSECRET = secret
        } catch (e: Exception) {
            KHLog.warning("RSA set-up failed: %s", e)
        }
    }

    @JvmStatic
    fun getAESSECRET(): String {
        return AESSECRET
    }

    @JvmStatic
    fun getENCODEAESSECRET(): String {
        return ENCODEAESSECRET
    }
}
