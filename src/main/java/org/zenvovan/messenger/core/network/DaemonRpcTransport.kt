package org.zenvovan.messenger.core.network

import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.zenvovan.messenger.rpc.DaemonConnectionProfile

/**
 * OkHttp client for one daemon profile, already normalized by normalizeAndValidate.
 *
 * With a pin, the daemon's TLS certificate is trusted only when the SHA-256 of its DER encoding
 * equals the pin, self-signed or not; no other certificate authority counts. Without a pin (an
 * .onion host, where Tor carries the transport) the client speaks plain HTTP through the default
 * proxy settings.
 */
internal fun buildClient(profile: DaemonConnectionProfile): OkHttpClient {
    val builder = OkHttpClient.Builder()
        .retryOnConnectionFailure(false)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .callTimeout(45, TimeUnit.SECONDS)
    val pin = profile.tlsPinnedCertSha256 ?: return builder.build()
    val trustManager = PinnedCertificateTrustManager(pin)
    val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
    return builder
        .sslSocketFactory(sslContext.socketFactory, trustManager)
        // The pin, not the names in the certificate, identifies the daemon.
        .hostnameVerifier { _, session ->
            (session.peerCertificates.firstOrNull() as? X509Certificate)?.let(trustManager::matchesPin) == true
        }
        .build()
}

/** JSON-RPC endpoint of the profile: https with a pin, plain http for an unpinned .onion host. */
internal fun buildEndpoint(profile: DaemonConnectionProfile): HttpUrl = HttpUrl.Builder()
    .scheme(if (profile.tlsPinnedCertSha256 != null) "https" else "http")
    .host(profile.host)
    .port(profile.rpcPort)
    .build()

private class PinnedCertificateTrustManager(pinHex: String) : X509TrustManager {
    private val pin: ByteArray = pinHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    fun matchesPin(certificate: X509Certificate): Boolean =
        MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(certificate.encoded), pin)

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        val leaf = chain?.firstOrNull() ?: throw CertificateException("Daemon sent no certificate")
        if (!matchesPin(leaf)) throw CertificateException("Daemon certificate does not match the pinned SHA-256")
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        throw CertificateException("Client certificates are not accepted")
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
}
