package org.zenvovan.messenger.rpc

object SupportedRpcMethods {
    /**
     * Phase 1 wallet method names as plain strings; a method absent here is outside this set.
     */
    val phaseOneWallet = listOf(
        "getbalances",
        "getnewaddress",
        "listtransactions",
        "estimatesmartfee",
        "sendtoaddress",
        "getwalletinfo",
        "upgradetohd",
        "dumphdinfo"
    )

    /**
     * Messaging names are listed separately from wallet names.
     */
    val phaseOneMessaging = listOf(
        "smsgenable",
        "smsgaddlocaladdress",
        "smsginbox",
        "smsgsendanon",
        "trollboxlist",
        "trollboxsend",
        "smsglistrooms",
        "smsggetmessages"
    )
}
