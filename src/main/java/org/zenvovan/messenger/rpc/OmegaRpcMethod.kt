/*
 * Maps each Omega JSON-RPC method to the lowercase string sent on the wire as its method name,
 * kept in wireName. The constant name is only the Kotlin-side handle, so renaming a constant
 * leaves the wire unchanged, while editing a wireName changes what the node receives. Blank lines
 * group related calls for reading and carry no meaning.
 */
package org.zenvovan.messenger.rpc

/**
 * Omega JSON-RPC methods, each with the name sent on the wire.
 */
enum class OmegaRpcMethod(val wireName: String) {
    /**
     * Every wireName in this enum except one is its constant name lowercased with no separators,
     * for example GetBestBlockHash becomes getbestblockhash; new entries follow that pattern
     * unless the node's method name differs.
     */
    GetBestBlockHash("getbestblockhash"),
    GetBestChainLock("getbestchainlock"),
    GetBlock("getblock"),
    GetBlockChainInfo("getblockchaininfo"),
    GetBlockCount("getblockcount"),
    GetBlockFilter("getblockfilter"),
    GetBlockHash("getblockhash"),
    GetBlockHeader("getblockheader"),
    GetMempoolInfo("getmempoolinfo"),
    GetRawMempool("getrawmempool"),
    GetTxOut("gettxout"),
    GetSpecialTxes("getspecialtxes"),

    /**
     * Constants group by blank lines only; ordinals still follow plain declaration order across
     * groups, so inserting a constant here shifts the ordinal of every later one, which matters to
     * anything that stores ordinals instead of wireName.
     */
    GetConnectionCount("getconnectioncount"),
    GetNetTotals("getnettotals"),
    GetNetworkInfo("getnetworkinfo"),
    GetPeerInfo("getpeerinfo"),

    /**
     * Wallet calls follow, running through rescanblockchain; the constant name keeps internal
     * capitals, as in UpgradeToHd, while the wire form stays fully lowercase, as in upgradetohd.
     */
    GetBalance("getbalance"),
    GetBalances("getbalances"),
    GetUnconfirmedBalance("getunconfirmedbalance"),
    GetNewAddress("getnewaddress"),
    GetRawChangeAddress("getrawchangeaddress"),
    GetAddressInfo("getaddressinfo"),
    GetWalletInfo("getwalletinfo"),
    GetTransaction("gettransaction"),
    ListTransactions("listtransactions"),
    ListSinceBlock("listsinceblock"),
    ListUnspent("listunspent"),
    ListAddressBalances("listaddressbalances"),
    ListLabels("listlabels"),
    ListWallets("listwallets"),
    SendToAddress("sendtoaddress"),
    SendMany("sendmany"),
    AbandonTransaction("abandontransaction"),
    SetLabel("setlabel"),
    SetTxFee("settxfee"),
    SignMessage("signmessage"),
    EncryptWallet("encryptwallet"),
    WalletPassphrase("walletpassphrase"),
    WalletPassphraseChange("walletpassphrasechange"),
    WalletLock("walletlock"),
    UpgradeWallet("upgradewallet"),
    BackupWallet("backupwallet"),
    UpgradeToHd("upgradetohd"),
    DumpHdInfo("dumphdinfo"),
    RescanBlockchain("rescanblockchain"),

    /**
     * Key and wallet import and export calls sit apart from the wallet group above only by a blank
     * line; wire names are unchanged by the grouping.
     */
    DumpPrivKey("dumpprivkey"),
    DumpWallet("dumpwallet"),
    ImportPrivKey("importprivkey"),
    ImportPubKey("importpubkey"),
    ImportAddress("importaddress"),
    ImportWallet("importwallet"),
    ImportMulti("importmulti"),
    AbortRescan("abortrescan"),
    AddMultiSigAddress("addmultisigaddress"),

    EstimateSmartFee("estimatesmartfee"),
    EstimateRawFee("estimaterawfee"),

    /**
     * PSBT and raw-transaction names keep the acronym as Psbt in the constant, for example
     * CreatePsbt, and lowercase psbt on the wire.
     */
    FundRawTransaction("fundrawtransaction"),
    CreatePsbt("createpsbt"),
    WalletCreateFundedPsbt("walletcreatefundedpsbt"),
    WalletProcessPsbt("walletprocesspsbt"),
    CombinePsbt("combinepsbt"),
    JoinPsbts("joinpsbts"),
    FinalizePsbt("finalizepsbt"),
    DecodePsbt("decodepsbt"),
    AnalyzePsbt("analyzepsbt"),
    UtxoUpdatePsbt("utxoupdatepsbt"),
    CreateRawTransaction("createrawtransaction"),
    CombineRawTransaction("combinerawtransaction"),
    ConvertToPsbt("converttopsbt"),
    DecodeRawTransaction("decoderawtransaction"),
    DecodeScript("decodescript"),
    SignRawTransactionWithKey("signrawtransactionwithkey"),
    SignRawTransactionWithWallet("signrawtransactionwithwallet"),
    SendRawTransaction("sendrawtransaction"),
    TestMempoolAccept("testmempoolaccept"),
    GetTxOutProof("gettxoutproof"),

    ValidateAddress("validateaddress"),
    VerifyMessage("verifymessage"),
    SignMessageWithPrivKey("signmessagewithprivkey"),
    CreateMultiSig("createmultisig"),
    GetDescriptorInfo("getdescriptorinfo"),
    DeriveAddresses("deriveaddresses"),

    /**
     * Every constant with the Smsg prefix has a wire name starting with smsg.
     */
    SmsgEnable("smsgenable"),
    SmsgDisable("smsgdisable"),
    SmsgOptions("smsgoptions"),
    SmsgGetInfo("smsggetinfo"),
    SmsgGetFeeRate("smsggetfeerate"),
    SmsgGetDifficulty("smsggetdifficulty"),
    SmsgSetWallet("smsgsetwallet"),
    SmsgScanChain("smsgscanchain"),
    SmsgScanBuckets("smsgscanbuckets"),
    SmsgBuckets("smsgbuckets"),
    SmsgClearBuckets("smsgclearbuckets"),
    SmsgZmqPush("smsgzmqpush"),
    SmsgLocalKeys("smsglocalkeys"),
    SmsgAddresses("smsgaddresses"),
    SmsgAddLocalAddress("smsgaddlocaladdress"),
    SmsgAddAddress("smsgaddaddress"),
    SmsgGetPubKey("smsggetpubkey"),
    SmsgImportPrivKey("smsgimportprivkey"),
    SmsgDumpPrivKey("smsgdumpprivkey"),
    SmsgRemoveAddress("smsgremoveaddress"),
    SmsgRemovePrivKey("smsgremoveprivkey"),
    SmsgPeers("smsgpeers"),
    SmsgSend("smsgsend"),
    SmsgSendAnon("smsgsendanon"),
    /**
     * Breaks the pattern: the constant is SmsgGet but the wire name is just smsg, so code that
     * builds wire names from constant names would send smsgget instead.
     */
    SmsgGet("smsg"),
    SmsgInbox("smsginbox"),
    SmsgOutbox("smsgoutbox"),
    SmsgView("smsgview"),
    SmsgPurge("smsgpurge"),
    SmsgFund("smsgfund"),
    SmsgImport("smsgimport"),
    SmsgSubscribe("smsgsubscribe"),
    SmsgUnsubscribe("smsgunsubscribe"),
    SmsgListTopics("smsglisttopics"),
    SmsgGetMessages("smsggetmessages"),
    SmsgCreateRoom("smsgcreateroom"),
    SmsgListRooms("smsglistrooms"),
    SmsgGetRoomInfo("smsggetroominfo"),
    SmsgJoinRoom("smsgjoinroom"),

    /**
     * The final constant ends with a comma, which Kotlin accepts before the closing brace, so
     * entries can be appended after it without editing this line.
     */
    TrollboxSend("trollboxsend"),
    TrollboxList("trollboxlist"),

}
