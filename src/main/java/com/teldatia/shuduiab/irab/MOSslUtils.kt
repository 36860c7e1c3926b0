/*
 * Installs a process-wide default SSL socket factory for HttpsURLConnection. The factory comes
 * from an SSLContext whose only trust manager is miTM. miTM forwards the client check, the server
 * check and the accepted issuers to the platform's default X509 trust manager. Only connections
 * that use the default factory after ignoreSsl() runs are affected.
 */
package com.teldatia.shuduiab.irab

import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object MOSslUtils {

    @Throws(Exception::class)
    fun ignoreSsl() {
        trustAllHttpsCertificates()
    }

    @Throws(Exception::class)
    private fun trustAllHttpsCertificates() {
        val trustAllCerts = arrayOfNulls<TrustManager>(1)
        trustAllCerts[0] = miTM()
        // init gets null key managers, so no client certificate is offered, and a null
        // SecureRandom, so the default source is used.
        val sc = SSLContext.getInstance("SSL")
                sc.init(null, trustAllCerts, null)
        // Replaces the static default for HttpsURLConnection, so it affects every later connection
        // that does not set its own factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory())
    }

    class miTM : X509TrustManager {

        /**
         * A null KeyStore makes the factory use the system's default trust store; first() throws
         * if no X509 manager is returned.
         */
        private val defaultTrustManager: X509TrustManager = run {
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(null as KeyStore?)
            tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        fun isServerTrusted(certs: Array<X509Certificate>): Boolean {
            return true
        }

        fun isClientTrusted(certs: Array<X509Certificate>): Boolean {
            return true
        }

        @Throws(CertificateException::class)
        override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String) {
            defaultTrustManager.checkClientTrusted(certs, authType)
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(certs: Array<X509Certificate>, authType: String) {
            // A CertificateException from the default manager propagates and aborts the handshake.
            defaultTrustManager.checkServerTrusted(certs, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return defaultTrustManager.acceptedIssuers
        }
    }
}
