package org.zenvovan.messenger.rpc

object SupportedRpcMethods {
    /**
     * Wallet method names as plain strings; a method absent here is outside this set.
     */
    val wallet = listOf(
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
    val messaging = listOf(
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
