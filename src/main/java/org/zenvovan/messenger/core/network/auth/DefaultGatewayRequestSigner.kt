/*
 * Signs outgoing OkHttp requests for the gateway. It first checks that the session token is bound
 * to this device's public key. It then has the device keypair sign the method, canonical target,
 * body hash, token hash, timestamp, nonce and public key, and sets those values as headers.
 */
package org.zenvovan.messenger.core.network.auth

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.text.Charsets

import okhttp3.Request

import org.zenvovan.messenger.core.crypto.SmsgCryptoPrimitives

@Singleton
class DefaultGatewayRequestSigner
    @Inject
    constructor(
        private val keypair: GatewayDeviceKeypair,
        private val clock: () -> Long = ::epochSeconds,
        private val nonceFactory: () -> String = ::randomGatewayAuthNonce,
    ) : GatewayRequestSigner {
        /**
         * Returns a copy of [request] with the Authorization header and the signed
         * device-proof headers set (existing values of those headers are replaced).
         */
        override fun authenticate(
            request: Request,
            token: GatewaySessionToken,
        ): Request {
            // A missing device key or a token bound to another key makes authenticate throw
            // GatewayAuthException with Reason.Storage rather than return the request.
            val pub = keypair.publicKey()?.toHex() ?: throw GatewayAuthException(GatewayAuthException.Reason.Storage, "gateway auth: device key missing")
            if (!token.isBoundTo(pub)) {
                throw GatewayAuthException(GatewayAuthException.Reason.Storage, "gateway auth: token key mismatch")
            }

            // The timestamp and nonce are read once and reused in both the signature and the
            // headers, so the header values match exactly what was signed.
            val timestamp = clock()
            val nonce = nonceFactory()
            val contentHashHex = request.body.sha256Hex()
            // The token goes into the signature as the hex SHA-256 of its UTF-8 bytes, not as its
            // raw value.
            val tokenBindingHex = SmsgCryptoPrimitives.sha256(token.token.toByteArray(Charsets.UTF_8)).toHex()

            val signatureHex =
                keypair
                    .signRequest(
                        method = request.method,
                        canonicalTarget = request.url.canonicalTarget(),
                        bodySha256Hex = contentHashHex,
                        tokenBindingHex = tokenBindingHex,
                        timestamp = timestamp,
                        nonce = nonce,
                        pubkeyHex = pub,
                    ).toHex()

            // header() replaces any value that is already set, so a request passed in again gets
            // fresh signing headers rather than duplicates.
            return request
                .newBuilder()
                .header(GATEWAY_AUTHORIZATION_HEADER, token.authorizationHeader())
                .header(GATEWAY_AUTH_VERSION_HEADER, GATEWAY_AUTH_VERSION_V1)
                .header(GATEWAY_AUTH_DEVICE_HEADER, pub)
                .header(GATEWAY_AUTH_TIMESTAMP_HEADER, timestamp.toString())
                .header(GATEWAY_AUTH_NONCE_HEADER, nonce)
                .header(GATEWAY_AUTH_CONTENT_SHA256_HEADER, contentHashHex)
                .header(GATEWAY_AUTH_SIGNATURE_HEADER, signatureHex)
                .build()
        }
    }
