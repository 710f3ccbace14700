/*
 * STAND-IN SERVER. The user's own daemon can't be had here, so this is a small working replacement
 * of the two parts the app uses (OkHttpDaemonRpcClientImpl, DaemonConnectionManager,
 * ZmqSubscriberClient), listening on 127.0.0.1 only:
 *
 *  - JSON-RPC over HTTPS (the JDK's HttpsServer) with Basic auth, under a self-signed certificate
 *    made at start (BouncyCastle). Its pin is the lowercase hex SHA-256 of the certificate's DER
 *    bytes: the 64-character form the settings' "TLS certificate SHA-256" field takes.
 *    Methods: getblockchaininfo, getblockcount, getbestblockhash, getblockhash, generate; all are
 *    answered from the chain this stand-in keeps in memory.
 *  - A ZMQ publisher (JeroMQ) on the ZMQ port: hashblock and rawblock for each mined block,
 *    rawsmsg/hashsmsg and rawtx on demand. Each message is [topic, body, 4-byte little-endian
 *    sequence], the sequence counted per topic.
 *
 * Start alone: main(), args [--rpc-port 7778] [--zmq-port 7780] [--user omega] [--password P]
 * [--chain regtest] [--mine-every SECONDS]; a "mine" line on stdin mines a block.
 */
package org.zenvovan.messenger.stubs

import com.sun.net.httpserver.BasicAuthenticator
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.ASN1Encoding
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.DERBitString
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.Extensions
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x509.Time
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers
import org.zeromq.SocketType
import org.zeromq.ZContext
import org.zeromq.ZMQ

class DaemonStub(
    private val requestedRpcPort: Int = DEFAULT_RPC_PORT,
    private val requestedZmqPort: Int = DEFAULT_ZMQ_PORT,
    val user: String = "omega",
    val password: String = randomPassword(),
    val chain: String = "regtest",
) {
    private class RpcFailure(val code: Int, message: String) : Exception(message)

    private val random = SecureRandom()
    private val lock = Any()
    /** Block hashes in display (RPC) order, index = height; height 0 is the genesis block. */
    private val hashes = ArrayList<String>()
    private val sequences = HashMap<String, Int>()
    private var server: HttpsServer? = null
    private var zmq: ZContext? = null
    private var publisher: ZMQ.Socket? = null

    val host: String = "127.0.0.1"
    var rpcPort: Int = 0
        private set
    var zmqPort: Int = 0
        private set
    lateinit var certificate: X509Certificate
        private set

    /** Lowercase hex SHA-256 of the certificate's DER encoding, as the settings' pin field takes it. */
    val pinSha256: String get() = MessageDigest.getInstance("SHA-256").digest(certificate.encoded).toHex()

    /** Height of the tip, which is what getblockchaininfo reports as "blocks". */
    val blockCount: Int get() = synchronized(lock) { hashes.size - 1 }

    val bestBlockHash: String get() = synchronized(lock) { hashes.last() }

    fun start(): DaemonStub {
        check(server == null) { "already started" }
        synchronized(lock) { if (hashes.isEmpty()) hashes.add(makeBlock(ByteArray(32)).first) }
        val context = ZContext()
        val pub = context.createSocket(SocketType.PUB)
        pub.setLinger(0)
        zmqPort = if (requestedZmqPort == 0) pub.bindToRandomPort("tcp://$host") else requestedZmqPort.also { pub.bind("tcp://$host:$it") }
        zmq = context
        publisher = pub

        val sslContext = selfSignedContext()
        val https = HttpsServer.create(InetSocketAddress(InetAddress.getByName(host), requestedRpcPort), 0)
        https.httpsConfigurator = HttpsConfigurator(sslContext)
        val rpcContext = https.createContext("/") { exchange -> exchange.use { handle(it) } }
        rpcContext.authenticator = object : BasicAuthenticator("jsonrpc") {
            override fun checkCredentials(username: String, password: String): Boolean =
                MessageDigest.isEqual(username.toByteArray(), user.toByteArray()) &&
                    MessageDigest.isEqual(password.toByteArray(), this@DaemonStub.password.toByteArray())
        }
        https.start()
        rpcPort = https.address.port
        server = https
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
        synchronized(lock) {
            publisher?.close()
            publisher = null
        }
        zmq?.close()
        zmq = null
    }

    /** Mines one block on top of the tip, publishes hashblock and rawblock, and returns its hash. */
    fun mineBlock(): String = synchronized(lock) {
        val (hash, raw) = makeBlock(hashes.last().hexToBytes().reversedArray())
        hashes.add(hash)
        publish("hashblock", hash.hexToBytes())
        publish("rawblock", raw)
        hash
    }

    /** Publishes an SMSG envelope as the daemon does when one arrives: rawsmsg, then hashsmsg. */
    fun publishSmsg(envelope: ByteArray) = synchronized(lock) {
        publish("rawsmsg", envelope)
        publish("hashsmsg", MessageDigest.getInstance("SHA-256").digest(envelope))
    }

    fun publishRawTx(tx: ByteArray) = synchronized(lock) { publish("rawtx", tx) }

    private fun publish(topic: String, body: ByteArray) {
        val socket = publisher ?: return
        val sequence = sequences[topic] ?: 0
        sequences[topic] = sequence + 1
        val seqBytes = ByteArray(4) { (sequence ushr (8 * it)).toByte() }
        socket.sendMore(topic)
        socket.sendMore(body)
        socket.send(seqBytes)
    }

    /** An 80-byte header over [prevHashInternal] plus an empty transaction count; returns (display hash, raw block). */
    private fun makeBlock(prevHashInternal: ByteArray): Pair<String, ByteArray> {
        // The merkle root is random bytes and the block holds zero transactions. A real daemon's
        // block always begins with a coinbase transaction, and its merkle root is hashed from the
        // block's transactions.
        val merkleRoot = ByteArray(32).also(random::nextBytes)
        val header = le32(0x20000000) + prevHashInternal + merkleRoot +
            le32((System.currentTimeMillis() / 1000L).toInt()) + le32(0x207fffff) + le32(random.nextInt())
        val sha = MessageDigest.getInstance("SHA-256")
        val hash = sha.digest(sha.digest(header)).reversedArray().toHex()
        return hash to (header + byteArrayOf(0))
    }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") {
            exchange.sendResponseHeaders(405, -1)
            return
        }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        var id: JsonElement = JsonNull
        val (status, body) = try {
            val request = runCatching { Json.parseToJsonElement(text) as JsonObject }.getOrNull()
                ?: throw RpcFailure(-32700, "Parse error")
            id = request["id"] ?: JsonNull
            val method = (request["method"] as? JsonPrimitive)?.contentOrNull ?: throw RpcFailure(-32600, "Invalid Request")
            val params = request["params"] as? JsonArray ?: JsonArray(emptyList())
            200 to buildJsonObject { put("result", call(method, params)); put("error", JsonNull); put("id", id) }
        } catch (e: RpcFailure) {
            500 to buildJsonObject {
                put("result", JsonNull)
                put("error", buildJsonObject { put("code", e.code); put("message", e.message) })
                put("id", id)
            }
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun call(method: String, params: JsonArray): JsonElement = when (method) {
        "getblockchaininfo" -> synchronized(lock) {
            buildJsonObject {
                put("chain", chain)
                put("blocks", hashes.size - 1)
                put("headers", hashes.size - 1)
                put("bestblockhash", hashes.last())
                put("verificationprogress", 1.0)
                put("initialblockdownload", false)
            }
        }
        "getblockcount" -> JsonPrimitive(blockCount)
        "getbestblockhash" -> JsonPrimitive(bestBlockHash)
        "getblockhash" -> {
            val height = params.getOrNull(0)?.jsonPrimitive?.intOrNull ?: throw RpcFailure(-1, "getblockhash height")
            JsonPrimitive(synchronized(lock) { hashes.getOrNull(height) } ?: throw RpcFailure(-8, "Block height out of range"))
        }
        "generate" -> {
            val count = params.getOrNull(0)?.jsonPrimitive?.intOrNull ?: 1
            if (count !in 1..1000) throw RpcFailure(-8, "count must be 1..1000")
            JsonArray(List(count) { JsonPrimitive(mineBlock()) })
        }
        else -> throw RpcFailure(-32601, "Method not found")
    }

    /** A fresh EC P-256 key and a self-signed certificate for 127.0.0.1 and localhost, valid one year. */
    private fun selfSignedContext(): SSLContext {
        val keyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        val name = X500Name("CN=daemon stand-in")
        val algorithm = AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256)
        val now = System.currentTimeMillis()
        val tbs = V3TBSCertificateGenerator().apply {
            setSerialNumber(ASN1Integer(BigInteger(64, random)))
            setIssuer(name)
            setSubject(name)
            setStartDate(Time(Date(now - 60_000L)))
            setEndDate(Time(Date(now + 365L * 24 * 3600 * 1000)))
            setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.public.encoded))
            setSignature(algorithm)
            val altNames = GeneralNames(arrayOf(GeneralName(GeneralName.iPAddress, host), GeneralName(GeneralName.dNSName, "localhost")))
            setExtensions(Extensions(Extension(Extension.subjectAlternativeName, false, DEROctetString(altNames))))
        }.generateTBSCertificate()
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(keyPair.private)
            update(tbs.getEncoded(ASN1Encoding.DER))
            sign()
        }
        val der = DERSequence(ASN1EncodableVector().apply { add(tbs); add(algorithm); add(DERBitString(signature)) }).encoded
        certificate = CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(der)) as X509Certificate

        val secret = CharArray(0)
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setKeyEntry("daemon", keyPair.private, secret, arrayOf(certificate))
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, secret) }.keyManagers
        return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
    }

    companion object {
        const val DEFAULT_RPC_PORT = 7778
        const val DEFAULT_ZMQ_PORT = 7780

        private fun randomPassword(): String = ByteArray(12).also(SecureRandom()::nextBytes).toHex()

        private fun le32(value: Int) = ByteArray(4) { (value ushr (8 * it)).toByte() }

        private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

        private fun String.hexToBytes(): ByteArray = ByteArray(length / 2) { substring(it * 2, it * 2 + 2).toInt(16).toByte() }

        /** Args: [--rpc-port N] [--zmq-port N] [--user U] [--password P] [--chain NAME] [--mine-every SECONDS] */
        @JvmStatic
        fun main(args: Array<String>) {
            val options = args.toList().chunked(2).associate { (key, value) -> key.removePrefix("--") to value }
            val known = setOf("rpc-port", "zmq-port", "user", "password", "chain", "mine-every")
            require(options.keys.all { it in known }) { "unknown argument among ${options.keys}; known: $known" }
            val stub = DaemonStub(
                requestedRpcPort = options["rpc-port"]?.toInt() ?: DEFAULT_RPC_PORT,
                requestedZmqPort = options["zmq-port"]?.toInt() ?: DEFAULT_ZMQ_PORT,
                user = options["user"] ?: "omega",
                password = options["password"] ?: randomPassword(),
                chain = options["chain"] ?: "regtest",
            ).start()
            Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
            println("Daemon stand-in (chain ${stub.chain}, height ${stub.blockCount})")
            println("host=${stub.host}")
            println("rpcPort=${stub.rpcPort}")
            println("zmqPort=${stub.zmqPort}")
            println("pin=${stub.pinSha256}")
            println("user=${stub.user}")
            println("password=${stub.password}")
            println("Type \"mine\" to mine a block.")
            options["mine-every"]?.toLong()?.let { seconds ->
                thread(isDaemon = true, name = "daemon-stand-in-miner") {
                    while (true) {
                        Thread.sleep(seconds * 1000L)
                        println("mined ${stub.mineBlock()} at height ${stub.blockCount}")
                    }
                }
            }
            while (true) {
                val line = readlnOrNull() ?: break
                if (line.trim() == "mine") println("mined ${stub.mineBlock()} at height ${stub.blockCount}")
            }
            // No more input (started in the background): keep serving until stopped.
            Thread.currentThread().join()
        }
    }
}
