package org.zenvovan.messenger.core.network.auth

/**
 * Gateway authentication wire contract: domain-separation prefixes, endpoint
 * paths and request-proof header names.
 */

/** Domain-separation prefix for auth challenge proofs. */
const val GATEWAY_AUTH_DOMAIN_V1 = "omega-gateway-auth/v1"

/** Domain-separation prefix for request proofs. */
const val GATEWAY_REQUEST_PROOF_DOMAIN_V1 = "omega-gateway-request/v1"

// Gateway authentication endpoints.
const val GATEWAY_AUTH_CHALLENGE_PATH = "/auth/challenge"
const val GATEWAY_AUTH_VERIFY_PATH = "/auth/verify"
const val GATEWAY_AUTH_REVOKE_PATH = "/auth/revoke"

/** Request-proof headers. */
const val GATEWAY_AUTHORIZATION_HEADER = "Authorization"
const val GATEWAY_AUTH_VERSION_HEADER = "X-Omega-Auth-Version"
const val GATEWAY_AUTH_DEVICE_HEADER = "X-Omega-Auth-Device"
const val GATEWAY_AUTH_TIMESTAMP_HEADER = "X-Omega-Auth-Timestamp"
/**
 * Nonce comes from randomGatewayAuthNonce: 32 lowercase hex chars.
 */
const val GATEWAY_AUTH_NONCE_HEADER = "X-Omega-Auth-Nonce"
const val GATEWAY_AUTH_SIGNATURE_HEADER = "X-Omega-Auth-Signature"
/**
 * A request without a body carries the SHA-256 of empty bytes here.
 */
const val GATEWAY_AUTH_CONTENT_SHA256_HEADER = "X-Omega-Auth-Content-SHA256"

/** Auth contract version. */
const val GATEWAY_AUTH_VERSION_V1 = "1"
