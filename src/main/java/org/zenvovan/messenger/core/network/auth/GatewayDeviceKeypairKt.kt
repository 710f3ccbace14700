@file:JvmName("GatewayDeviceKeypairKt")

package org.zenvovan.messenger.core.network.auth

/** Keystore alias for the gateway auth device key. */
const val GATEWAY_AUTH_KEY_ALIAS = "gateway_auth_v1"
