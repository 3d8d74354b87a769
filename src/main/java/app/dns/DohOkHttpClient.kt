/*
 * Resolves host names through a chain of fallbacks and sends requests through an inner OkHttp
 * client whose TLS checks accept either the platform's trust store or six PEM certificates held in
 * the class. A companion keeps one lazily built shared instance. Calls to newCall are handed to
 * client, whose Dns asks the system resolver, then the Google and Cloudflare DNS-over-HTTPS
 * resolvers, then a MiniDNS query, returning at the first usable answer. Every client here,
 * including the two resolvers' own transports, comes from createClientBuilder, so each gets a
 * newly built combined trust manager and the same timeouts.
 */
package app.dns

import android.net.http.X509TrustManagerExtensions
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import okhttp3.Call
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.dnsoverhttps.DnsOverHttps
import okio.Buffer
import org.minidns.record.Record
import java.io.InputStream
import java.net.InetAddress
import java.net.UnknownHostException
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The base part of this object is a default OkHttpClient; newCall and newBuilder are overridden so
 * requests and new builders use this class's DNS chain and trust setup rather than those defaults.
 */
class DohOkHttpClient() : OkHttpClient() {
    companion object {
        /**
         * Holds the single instance; it is written only inside the synchronized initialize, and
         * getInstance reads it right after that call, so it is non-null whenever read there.
         */
        private var shared: OkHttpClient? = null

        /**
         * Synchronized on the companion, so two threads arriving first at the same time still
         * build only one instance; later calls find shared set and do nothing.
         */
        @Synchronized
        fun initialize() {
            if (shared == null) {
                shared = DohOkHttpClient()
            }
        }

        /**
         * Takes the lock on every call via initialize, then returns the stored instance; the !!
         * cannot fail because initialize has just set shared if it was null.
         */
        fun getInstance(): OkHttpClient {
            initialize()
            return shared!!
        }

        /**
         * Setting: the address of one DNS-over-HTTPS server that replaces both public resolvers
         * below (runs and tests point it at this machine). Unset, the resolvers are as given.
         */
        private val dohAddress: String? = System.getProperty("app.doh.address")

        private fun dohUrl(url: String) = (dohAddress?.let { "https://$it/dns-query" } ?: url).toHttpUrl()

        private fun dohHosts(vararg hosts: String) = (dohAddress?.let { listOf(it) } ?: hosts.toList()).map { InetAddress.getByName(it) }
    }
    /**
     * Built on first use, which only happens once the system resolver has failed or given nothing.
     * Its transport comes from createClientBuilder without the custom Dns, and the bootstrap
     * addresses let it reach the resolver without first resolving the resolver's own name. With
     * IPv6 left at the builder default it asks for AAAA records as well as A.
     */
    private val googleDoh: DnsOverHttps by lazy {
        val client: OkHttpClient = createClientBuilder().build()
        DnsOverHttps
            .Builder()
            .client(client)
            .url(dohUrl("https://dns.google/dns-query"))
            .bootstrapDnsHosts(
                dohHosts("8.8.4.4",
                "8.8.8.8")
            )
            .build()
    }

    /**
     * Built the same way as googleDoh, but includeIPv6(false) makes it return IPv4 addresses only.
     */
    private val cloudflareDoh: DnsOverHttps by lazy {
        val client: OkHttpClient = createClientBuilder().build()
        DnsOverHttps
            .Builder()
            .client(client)
            .url(dohUrl("https://1.1.1.1/dns-query"))
            .bootstrapDnsHosts(
                dohHosts("1.1.1.1",
                "1.0.0.1")
            )
            .includeIPv6(false)
            .build()
    }

    /**
     * The last step of the lookup chain, created on first use; unlike the steps before it, its
     * query is not wrapped in a try block.
     */
    private val miniDns: org.minidns.DnsClient by lazy { org.minidns.DnsClient() }

    /**
     * Initialized while the object is constructed, so the combined trust manager and the six
     * certificates are processed then. The rootCert getters declared further down work here
     * because they compute their value on each read and have no backing field that could still be
     * unset; the lazy resolvers are not touched until a lookup needs them.
     */
    private val client = run {
        createClientBuilder()
            .dns(object : Dns {
                // Tries each source in turn and returns the first list that nullIfEmpty lets
                // through; failures in the first three steps are caught and logged, so only the
                // last step can end the lookup with an exception. For example, if the system
                // resolver throws and Google returns two addresses, Cloudflare and MiniDNS are
                // never asked.
                override fun lookup(hostname: String): List<InetAddress> {
                    val crashlytics = Firebase.crashlytics
                    val tag = "CustomOkHttpClient"
                    // default dns lookup
                    try {
                        // Dns.SYSTEM throws UnknownHostException for names it cannot resolve; that
                        // lands in the catch below and the chain moves on.
                        val lookup = Dns.SYSTEM.lookup(hostname)
                        lookup.nullIfEmpty()?.let { return it }
                    } catch (e: Exception) {
                        JPLog.d(crashlytics, tag, e, "System DNS failed")
                    }

                    // try resolve with google doh
                    try {
                        // The first access here runs the lazy build of googleDoh, so an exception
                        // while building it, such as an invalid URL from the setting, is caught
                        // and logged by this same catch.
                        googleDoh.lookup(hostname).nullIfEmpty()?.let { return it }
                    } catch (e: Exception) {
                        JPLog.d(crashlytics, tag, e, "Google DNS over https failed")
                    }

                    // try resolve with cloudflare doh
                    try {
                        // Reached only when both earlier steps threw or gave nothing usable.
                        cloudflareDoh.lookup(hostname).nullIfEmpty()?.let { return it }
                    } catch (e: Exception) {
                        JPLog.d(crashlytics, tag, e, "Cloudflare DNS over https failed")
                    }

                    // try resolve with mini dns
                    return mutableListOf<InetAddress>().apply {
                        // Only A records are requested, so this step never yields IPv6 addresses.
                        // If query returns null, let is skipped and the empty list is returned; an
                        // exception thrown by query is not caught and leaves lookup.
                        miniDns.query(hostname, Record.TYPE.A)?.let { response ->
                            val rrRecords = response.response.answerSection
                            // An empty answer is reported with the host name as a custom key and
                            // an UnknownHostException carrying the response text; the loop below
                            // then adds nothing and lookup returns an empty list.
                            if (rrRecords.isEmpty()) {
                                crashlytics.setCustomKey("hostname", hostname)
                                JPLog.e(
                                    crashlytics,
                                    tag,
                                    UnknownHostException(response.response.toString())
                                )
                            }
                            for (rr in rrRecords) {
                                // The answer may also hold alias records, so only type A records
                                // are used, and each payload is expected to be a 4-byte IPv4
                                // address. InetAddress.getByAddress accepts only 4- or 16-byte
                                // arrays and throws for any other length.
                                if (rr.type != Record.TYPE.A) continue
                                // Addresses are added in answer order, so two A records give a
                                // two-item list in that same order.
                                val address = InetAddress.getByAddress(rr.payloadData.toByteArray())
                                add(address)
                            }
                        }
                    }
                }
            })
            .build()
    }

    /**
     * Each read of this getter, like the other rootCert getters, builds a new stream over the PEM
     * text, so every reader gets its own unread stream. trimMargin drops the indentation and the
     * leading bars, and removes the blank first and last lines, so the text starts at the BEGIN
     * line and ends with a newline after the END line.
     */
    private val rootCertA: InputStream
        get() {
            val buffer =
                """
            |-----BEGIN CERTIFICATE-----
            |MIIDQTCCAimgAwIBAgITBmyfz5m/jAo54vB4ikPmljZbyjANBgkqhkiG9w0BAQsF
            |ADA5MQswCQYDVQQGEwJVUzEPMA0GA1UEChMGQW1hem9uMRkwFwYDVQQDExBBbWF6
            |b24gUm9vdCBDQSAxMB4XDTE1MDUyNjAwMDAwMFoXDTM4MDExNzAwMDAwMFowOTEL
            |MAkGA1UEBhMCVVMxDzANBgNVBAoTBkFtYXpvbjEZMBcGA1UEAxMQQW1hem9uIFJv
            |b3QgQ0EgMTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALJ4gHHKeNXj
            |ca9HgFB0fW7Y14h29Jlo91ghYPl0hAEvrAIthtOgQ3pOsqTQNroBvo3bSMgHFzZM
            |9O6II8c+6zf1tRn4SWiw3te5djgdYZ6k/oI2peVKVuRF4fn9tBb6dNqcmzU5L/qw
            |IFAGbHrQgLKm+a/sRxmPUDgH3KKHOVj4utWp+UhnMJbulHheb4mjUcAwhmahRWa6
            |VOujw5H5SNz/0egwLX0tdHA114gk957EWW67c4cX8jJGKLhD+rcdqsq08p8kDi1L
            |93FcXmn/6pUCyziKrlA4b9v7LWIbxcceVOF34GfID5yHI9Y/QCB/IIDEgEw+OyQm
            |jgSubJrIqg0CAwEAAaNCMEAwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMC
            |AYYwHQYDVR0OBBYEFIQYzIU07LwMlJQuCFmcx7IQTgoIMA0GCSqGSIb3DQEBCwUA
            |A4IBAQCY8jdaQZChGsV2USggNiMOruYou6r4lK5IpDB/G/wkjUu0yKGX9rbxenDI
            |U5PMCCjjmCXPI6T53iHTfIUJrU6adTrCC2qJeHZERxhlbI1Bjjt/msv0tadQ1wUs
            |N+gDS63pYaACbvXy8MWy7Vu33PqUXHeeE6V/Uq2V8viTO96LXFvKWlJbYK8U90vv
            |o/ufQJVtMVT8QtPHRh8jrdkPSHCa2XV4cdFyQzR1bldZwgJcJmApzyMZFo6IQ6XU
            |5MsI+yMRQ+hDKXJioaldXgjUkK642M4UwtBV8ob2xJNDd2ZhwLnoQdeXeGADbkpy
            |rqXRfboQnoZsG4q5WTP468SQvvG5
            |-----END CERTIFICATE-----
            |
            """.trimMargin()
            return Buffer().writeUtf8(buffer).inputStream()
        }

    private val rootCertB: InputStream
        get() {
            val buffer =
                """
            |-----BEGIN CERTIFICATE-----
            |MIIGCDCCA/CgAwIBAgIQKy5u6tl1NmwUim7bo3yMBzANBgkqhkiG9w0BAQwFADCB
            |hTELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G
            |A1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxKzApBgNV
            |BAMTIkNPTU9ETyBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTQwMjEy
            |MDAwMDAwWhcNMjkwMjExMjM1OTU5WjCBkDELMAkGA1UEBhMCR0IxGzAZBgNVBAgT
            |EkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMR
            |Q09NT0RPIENBIExpbWl0ZWQxNjA0BgNVBAMTLUNPTU9ETyBSU0EgRG9tYWluIFZh
            |bGlkYXRpb24gU2VjdXJlIFNlcnZlciBDQTCCASIwDQYJKoZIhvcNAQEBBQADggEP
            |ADCCAQoCggEBAI7CAhnhoFmk6zg1jSz9AdDTScBkxwtiBUUWOqigwAwCfx3M28Sh
            |bXcDow+G+eMGnD4LgYqbSRutA776S9uMIO3Vzl5ljj4Nr0zCsLdFXlIvNN5IJGS0
            |Qa4Al/e+Z96e0HqnU4A7fK31llVvl0cKfIWLIpeNs4TgllfQcBhglo/uLQeTnaG6
            |ytHNe+nEKpooIZFNb5JPJaXyejXdJtxGpdCsWTWM/06RQ1A/WZMebFEh7lgUq/51
            |UHg+TLAchhP6a5i84DuUHoVS3AOTJBhuyydRReZw3iVDpA3hSqXttn7IzW3uLh0n
            |c13cRTCAquOyQQuvvUSH2rnlG51/ruWFgqUCAwEAAaOCAWUwggFhMB8GA1UdIwQY
            |MBaAFLuvfgI9+qbxPISOre44mOzZMjLUMB0GA1UdDgQWBBSQr2o6lFoL2JDqElZz
            |30O0Oija5zAOBgNVHQ8BAf8EBAMCAYYwEgYDVR0TAQH/BAgwBgEB/wIBADAdBgNV
            |HSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwGwYDVR0gBBQwEjAGBgRVHSAAMAgG
            |BmeBDAECATBMBgNVHR8ERTBDMEGgP6A9hjtodHRwOi8vY3JsLmNvbW9kb2NhLmNv
            |bS9DT01PRE9SU0FDZXJ0aWZpY2F0aW9uQXV0aG9yaXR5LmNybDBxBggrBgEFBQcB
            |AQRlMGMwOwYIKwYBBQUHMAKGL2h0dHA6Ly9jcnQuY29tb2RvY2EuY29tL0NPTU9E
            |T1JTQUFkZFRydXN0Q0EuY3J0MCQGCCsGAQUFBzABhhhodHRwOi8vb2NzcC5jb21v
            |ZG9jYS5jb20wDQYJKoZIhvcNAQEMBQADggIBAE4rdk+SHGI2ibp3wScF9BzWRJ2p
            |mj6q1WZmAT7qSeaiNbz69t2Vjpk1mA42GHWx3d1Qcnyu3HeIzg/3kCDKo2cuH1Z/
            |e+FE6kKVxF0NAVBGFfKBiVlsit2M8RKhjTpCipj4SzR7JzsItG8kO3KdY3RYPBps
            |P0/HEZrIqPW1N+8QRcZs2eBelSaz662jue5/DJpmNXMyYE7l3YphLG5SEXdoltMY
            |dVEVABt0iN3hxzgEQyjpFv3ZBdRdRydg1vs4O2xyopT4Qhrf7W8GjEXCBgCq5Ojc
            |2bXhc3js9iPc0d1sjhqPpepUfJa3w/5Vjo1JXvxku88+vZbrac2/4EjxYoIQ5QxG
            |V/Iz2tDIY+3GH5QFlkoakdH368+PUq4NCNk+qKBR6cGHdNXJ93SrLlP7u3r7l+L4
            |HyaPs9Kg4DdbKDsx5Q5XLVq4rXmsXiBmGqW5prU5wfWYQ//u+aen/e7KJD2AFsQX
            |j4rBYKEMrltDR5FL1ZoXX/nUh8HCjLfn4g8wGTeGrODcQgPmlKidrv0PJFGUzpII
            |0fxQ8ANAe4hZ7Q7drNJ3gjTcBpUC2JD5Leo31Rpg0Gcg19hCC0Wvgmje3WYkN5Ap
            |lBlGGSW4gNfL1IYoakRwJiNiqZ+Gb7+6kHDSVneFeO/qJakXzlByjAA6quPbYzSf
            |+AZxAeKCINT+b72x
            |-----END CERTIFICATE-----
            |
            """.trimMargin()
            return Buffer().writeUtf8(buffer).inputStream()
        }

    private val rootCertC: InputStream
        get() {
            val buffer =
                """
            |-----BEGIN CERTIFICATE-----
            |MIIF2DCCA8CgAwIBAgIQTKr5yttjb+Af907YWwOGnTANBgkqhkiG9w0BAQwFADCB
            |hTELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G
            |A1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxKzApBgNV
            |BAMTIkNPTU9ETyBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTAwMTE5
            |MDAwMDAwWhcNMzgwMTE4MjM1OTU5WjCBhTELMAkGA1UEBhMCR0IxGzAZBgNVBAgT
            |EkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMR
            |Q09NT0RPIENBIExpbWl0ZWQxKzApBgNVBAMTIkNPTU9ETyBSU0EgQ2VydGlmaWNh
            |dGlvbiBBdXRob3JpdHkwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQCR
            |6FSS0gpWsawNJN3Fz0RndJkrN6N9I3AAcbxT38T6KhKPS38QVr2fcHK3YX/JSw8X
            |pz3jsARh7v8Rl8f0hj4K+j5c+ZPmNHrZFGvnnLOFoIJ6dq9xkNfs/Q36nGz637CC
            |9BR++b7Epi9Pf5l/tfxnQ3K9DADWietrLNPtj5gcFKt+5eNu/Nio5JIk2kNrYrhV
            |/erBvGy2i/MOjZrkm2xpmfh4SDBF1a3hDTxFYPwyllEnvGfDyi62a+pGx8cgoLEf
            |Zd5ICLqkTqnyg0Y3hOvozIFIQ2dOciqbXL1MGyiKXCJ7tKuY2e7gUYPDCUZObT6Z
            |+pUX2nwzV0E8jVHtC7ZcryxjGt9XyD+86V3Em69FmeKjWiS0uqlWPc9vqv9JWL7w
            |qP/0uK3pN/u6uPQLOvnoQ0IeidiEyxPx2bvhiWC4jChWrBQdnArncevPDt09qZah
            |SL0896+1DSJMwBGB7FY79tOi4lu3sgQiUpWAk2nojkxl8ZEDLXB0AuqLZxUpaVIC
            |u9ffUGpVRr+goyhhf3DQw6KqLCGqR84onAZFdr+CGCe01a60y1Dma/RMhnEw6abf
            |Fobg2P9A3fvQQoh/ozM6LlweQRGBY84YcWsr7KaKtzFcOmpH4MN5WdYgGq/yapiq
            |crxXStJLnbsQ/LBMQeXtHT1eKJ2czL+zUdqnR+WEUwIDAQABo0IwQDAdBgNVHQ4E
            |FgQUu69+Aj36pvE8hI6t7jiY7NkyMtQwDgYDVR0PAQH/BAQDAgEGMA8GA1UdEwEB
            |/wQFMAMBAf8wDQYJKoZIhvcNAQEMBQADggIBAArx1UaEt65Ru2yyTUEUAJNMnMvl
            |wFTPoCWOAvn9sKIN9SCYPBMtrFaisNZ+EZLpLrqeLppysb0ZRGxhNaKatBYSaVqM
            |4dc+pBroLwP0rmEdEBsqpIt6xf4FpuHA1sj+nq6PK7o9mfjYcwlYRm6mnPTXJ9OV
            |2jeDchzTc+CiR5kDOF3VSXkAKRzH7JsgHAckaVd4sjn8OoSgtZx8jb8uk2Intzna
            |FxiuvTwJaP+EmzzV1gsD41eeFPfR60/IvYcjt7ZJQ3mFXLrrkguhxuhoqEwWsRqZ
            |CuhTLJK7oQkYdQxlqHvLI7cawiiFwxv/0Cti76R7CZGYZ4wUAc1oBmpjIXUDgIiK
            |boHGhfKppC3n9KUkEEeDys30jXlYsQab5xoq2Z0B15R97QNKyvDb6KkBPvVWmcke
            |jkk9u+UJueBPSZI9FoJAzMxZxuY67RIuaTxslbH9qh17f4a+Hg4yRvv7E491f0yL
            |S0Zj/gA0QHDBw7mh3aZw4gSzQbzpgJHqZJx64SIDqZxubw5lT2yHh17zbqD5daWb
            |QOhTsiedSrnAdyGN/4fy3ryM7xfft0kL0fJuMAsaDk527RH89elWsn2/x20Kk4yl
            |0MC2Hb46TpSi125sC8KKfPog88Tk5c0NqMuRkrF8hey1FGlmDoLnzc7ILaZRfyHB
            |NVOFBkpdn627G190
            |-----END CERTIFICATE-----
            |
            """.trimMargin()
            return Buffer().writeUtf8(buffer).inputStream()
        }

    private val rootCertD: InputStream
        get() {
            val buffer =
                """
            |-----BEGIN CERTIFICATE-----
            |MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw
            |TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh
            |cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4
            |WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu
            |ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY
            |MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc
            |h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+
            |0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U
            |A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW
            |T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH
            |B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC
            |B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv
            |KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn
            |OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn
            |jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw
            |qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI
            |rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV
            |HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq
            |hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL
            |ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ
            |3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK
            |NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5
            |ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur
            |TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC
            |jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc
            |oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq
            |4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA
            |mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d
            |emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=
            |-----END CERTIFICATE-----
            |
            """.trimMargin()
            return Buffer().writeUtf8(buffer).inputStream()
        }

    private val rootCertE: InputStream
        get() {
            val buffer =
                """
            |-----BEGIN CERTIFICATE-----
            |MIIEkjCCA3qgAwIBAgIQCgFBQgAAAVOFc2oLheynCDANBgkqhkiG9w0BAQsFADA/
            |MSQwIgYDVQQKExtEaWdpdGFsIFNpZ25hdHVyZSBUcnVzdCBDby4xFzAVBgNVBAMT
            |DkRTVCBSb290IENBIFgzMB4XDTE2MDMxNzE2NDA0NloXDTIxMDMxNzE2NDA0Nlow
            |SjELMAkGA1UEBhMCVVMxFjAUBgNVBAoTDUxldCdzIEVuY3J5cHQxIzAhBgNVBAMT
            |GkxldCdzIEVuY3J5cHQgQXV0aG9yaXR5IFgzMIIBIjANBgkqhkiG9w0BAQEFAAOC
            |AQ8AMIIBCgKCAQEAnNMM8FrlLke3cl03g7NoYzDq1zUmGSXhvb418XCSL7e4S0EF
            |q6meNQhY7LEqxGiHC6PjdeTm86dicbp5gWAf15Gan/PQeGdxyGkOlZHP/uaZ6WA8
            |SMx+yk13EiSdRxta67nsHjcAHJyse6cF6s5K671B5TaYucv9bTyWaN8jKkKQDIZ0
            |Z8h/pZq4UmEUEz9l6YKHy9v6Dlb2honzhT+Xhq+w3Brvaw2VFn3EK6BlspkENnWA
            |a6xK8xuQSXgvopZPKiAlKQTGdMDQMc2PMTiVFrqoM7hD8bEfwzB/onkxEz0tNvjj
            |/PIzark5McWvxI0NHWQWM6r6hCm21AvA2H3DkwIDAQABo4IBfTCCAXkwEgYDVR0T
            |AQH/BAgwBgEB/wIBADAOBgNVHQ8BAf8EBAMCAYYwfwYIKwYBBQUHAQEEczBxMDIG
            |CCsGAQUFBzABhiZodHRwOi8vaXNyZy50cnVzdGlkLm9jc3AuaWRlbnRydXN0LmNv
            |bTA7BggrBgEFBQcwAoYvaHR0cDovL2FwcHMuaWRlbnRydXN0LmNvbS9yb290cy9k
            |c3Ryb290Y2F4My5wN2MwHwYDVR0jBBgwFoAUxKexpHsscfrb4UuQdf/EFWCFiRAw
            |VAYDVR0gBE0wSzAIBgZngQwBAgEwPwYLKwYBBAGC3xMBAQEwMDAuBggrBgEFBQcC
            |ARYiaHR0cDovL2Nwcy5yb290LXgxLmxldHNlbmNyeXB0Lm9yZzA8BgNVHR8ENTAz
            |MDGgL6AthitodHRwOi8vY3JsLmlkZW50cnVzdC5jb20vRFNUUk9PVENBWDNDUkwu
            |Y3JsMB0GA1UdDgQWBBSoSmpjBH3duubRObemRWXv86jsoTANBgkqhkiG9w0BAQsF
            |AAOCAQEA3TPXEfNjWDjdGBX7CVW+dla5cEilaUcne8IkCJLxWh9KEik3JHRRHGJo
            |uM2VcGfl96S8TihRzZvoroed6ti6WqEBmtzw3Wodatg+VyOeph4EYpr/1wXKtx8/
            |wApIvJSwtmVi4MFU5aMqrSDE6ea73Mj2tcMyo5jMd6jmeWUHK8so/joWUoHOUgwu
            |X4Po1QYz+3dszkDqMp4fklxBwXRsW10KXzPMTZ+sOPAveyxindmjkW8lGy+QsRlG
            |PfZ+G6Z6h7mjem0Y+iWlkYcV4PIWL1iwBi8saCbGS5jN2p8M+X+Q7UNKEkROb3N6
            |KOqkqm57TH2H3eDJAkSnh6/DNFu0Qg==
            |-----END CERTIFICATE-----
            |
            """.trimMargin()
            return Buffer().writeUtf8(buffer).inputStream()
        }

    private val rootCertF: InputStream
        get() {
            val buffer =
                """
            |-----BEGIN CERTIFICATE-----
            |MIIGEzCCA/ugAwIBAgIQfVtRJrR2uhHbdBYLvFMNpzANBgkqhkiG9w0BAQwFADCB
            |iDELMAkGA1UEBhMCVVMxEzARBgNVBAgTCk5ldyBKZXJzZXkxFDASBgNVBAcTC0pl
            |cnNleSBDaXR5MR4wHAYDVQQKExVUaGUgVVNFUlRSVVNUIE5ldHdvcmsxLjAsBgNV
            |BAMTJVVTRVJUcnVzdCBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTgx
            |MTAyMDAwMDAwWhcNMzAxMjMxMjM1OTU5WjCBjzELMAkGA1UEBhMCR0IxGzAZBgNV
            |BAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEYMBYGA1UE
            |ChMPU2VjdGlnbyBMaW1pdGVkMTcwNQYDVQQDEy5TZWN0aWdvIFJTQSBEb21haW4g
            |VmFsaWRhdGlvbiBTZWN1cmUgU2VydmVyIENBMIIBIjANBgkqhkiG9w0BAQEFAAOC
            |AQ8AMIIBCgKCAQEA1nMz1tc8INAA0hdFuNY+B6I/x0HuMjDJsGz99J/LEpgPLT+N
            |TQEMgg8Xf2Iu6bhIefsWg06t1zIlk7cHv7lQP6lMw0Aq6Tn/2YHKHxYyQdqAJrkj
            |eocgHuP/IJo8lURvh3UGkEC0MpMWCRAIIz7S3YcPb11RFGoKacVPAXJpz9OTTG0E
            |oKMbgn6xmrntxZ7FN3ifmgg0+1YuWMQJDgZkW7w33PGfKGioVrCSo1yfu4iYCBsk
            |Haswha6vsC6eep3BwEIc4gLw6uBK0u+QDrTBQBbwb4VCSmT3pDCg/r8uoydajotY
            |uK3DGReEY+1vVv2Dy2A0xHS+5p3b4eTlygxfFQIDAQABo4IBbjCCAWowHwYDVR0j
            |BBgwFoAUU3m/WqorSs9UgOHYm8Cd8rIDZsswHQYDVR0OBBYEFI2MXsRUrYrhd+mb
            |+ZsF4bgBjWHhMA4GA1UdDwEB/wQEAwIBhjASBgNVHRMBAf8ECDAGAQH/AgEAMB0G
            |A1UdJQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjAbBgNVHSAEFDASMAYGBFUdIAAw
            |CAYGZ4EMAQIBMFAGA1UdHwRJMEcwRaBDoEGGP2h0dHA6Ly9jcmwudXNlcnRydXN0
            |LmNvbS9VU0VSVHJ1c3RSU0FDZXJ0aWZpY2F0aW9uQXV0aG9yaXR5LmNybDB2Bggr
            |BgEFBQcBAQRqMGgwPwYIKwYBBQUHMAKGM2h0dHA6Ly9jcnQudXNlcnRydXN0LmNv
            |bS9VU0VSVHJ1c3RSU0FBZGRUcnVzdENBLmNydDAlBggrBgEFBQcwAYYZaHR0cDov
            |L29jc3AudXNlcnRydXN0LmNvbTANBgkqhkiG9w0BAQwFAAOCAgEAMr9hvQ5Iw0/H
            |ukdN+Jx4GQHcEx2Ab/zDcLRSmjEzmldS+zGea6TvVKqJjUAXaPgREHzSyrHxVYbH
            |7rM2kYb2OVG/Rr8PoLq0935JxCo2F57kaDl6r5ROVm+yezu/Coa9zcV3HAO4OLGi
            |H19+24rcRki2aArPsrW04jTkZ6k4Zgle0rj8nSg6F0AnwnJOKf0hPHzPE/uWLMUx
            |RP0T7dWbqWlod3zu4f+k+TY4CFM5ooQ0nBnzvg6s1SQ36yOoeNDT5++SR2RiOSLv
            |xvcRviKFxmZEJCaOEDKNyJOuB56DPi/Z+fVGjmO+wea03KbNIaiGCpXZLoUmGv38
            |sbZXQm2V0TP2ORQGgkE49Y9Y3IBbpNV9lXj9p5v//cWoaasm56ekBYdbqbe4oyAL
            |l6lFhd2zi+WJN44pDfwGF/Y4QA5C5BIG+3vzxhFoYt/jmPQT2BVPi7Fp2RBgvGQq
            |6jG35LWjOhSbJuMLe/0CjraZwTiXWTb2qHSihrZe68Zk6s+go/lunrotEbaGmAhY
            |LcmsJWTyXnW0OMGuf1pGg+pRyrbxmRE1a6Vqe8YAsOf4vmSyrcjC8azjUeqkk+B5
            |yOGBQMkKW+ESPMFgKuOXwIlCypTPRpgSabuY0MLTDXJLR27lk8QyKGOHQ+SwMj4K
            |00u/I5sUKUErmgQfky3xxzlIPK1aEn8=
            |-----END CERTIFICATE-----
            |
            """.trimMargin()
            return Buffer().writeUtf8(buffer).inputStream()
        }

    /**
     * Rebuilt on every read: initializing the factory with a null KeyStore selects the platform's
     * default trusted certificates. The check throws IllegalStateException unless exactly one
     * X509TrustManager comes back, which is why the cast below cannot fail.
     */
    private val systemTrustManager: X509TrustManager
        get() {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            val trustManagers = factory.trustManagers
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) {
                "Unexpected default trust managers: ${trustManagers.contentToString()}"
            }
            return trustManagers[0] as X509TrustManager
        }

    /**
     * Parses every stream as X.509, stores the certificates in a fresh in-memory key store and
     * returns the single X509TrustManager built from it. Each stream is read to its end, so
     * callers must pass unread streams, which the rootCert getters supply on every read.
     */
    private fun buildTrustManager(inputStreamList: List<InputStream>): X509TrustManager {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val certificates = mutableListOf<Certificate>()
        for (inputStream in inputStreamList) {
            // generateCertificates returns every certificate in the stream, so a stream with two
            // PEM blocks would add two entries; each of the six streams used here holds one block,
            // giving six.
            val certificateCollection = certificateFactory.generateCertificates(inputStream)
            certificates.addAll(certificateCollection)
        }

        // An empty list throws IllegalArgumentException instead of producing a trust manager that
        // trusts nothing.
        require(certificates.isNotEmpty()) { "expected non-empty set of trusted certificates" }

        // Put the certificates into a key store.
        val password = "password".toCharArray() // Any password will work.
        val keyStore = createKeyStore(password)
        // Aliases are the list positions "0", "1", and so on, so entries never overwrite each
        // other even for equal certificates; with the order set in createCombinedTrustManager,
        // rootCertF is stored as "0" and rootCertA as "5".
        for ((index, certificate) in certificates.withIndex()) {
            keyStore.setCertificateEntry(index.toString(), certificate)
        }

        // Use it to build an X509 trust manager.
        val keyManagerFactory = KeyManagerFactory.getInstance(
            KeyManagerFactory.getDefaultAlgorithm()
        )
        keyManagerFactory.init(keyStore, password)
        val trustManagerFactory = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm()
        )
        // The trust manager factory takes its trust anchors from the trusted-certificate entries
        // just added to keyStore.
        trustManagerFactory.init(keyStore)
        val trustManagers = trustManagerFactory.trustManagers
        // Same shape check as systemTrustManager: anything other than one X509TrustManager throws
        // IllegalStateException.
        check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) {
            "Unexpected default trust managers: ${trustManagers.contentToString()}"
        }
        return trustManagers[0] as X509TrustManager
    }

    /**
     * A KeyStore has to be loaded before setCertificateEntry may be called on it, otherwise it
     * throws KeyStoreException; loading from a null stream gives an empty store protected by the
     * given password.
     */
    private fun createKeyStore(password: CharArray): KeyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
        load(null, password) // not load any data for initialization
    }

    /**
     * Returns a trust manager that asks the platform first and turns to the embedded certificates
     * only when the platform rejects a chain with a CertificateException. Its fields are set when
     * the object is created, so every call reads the platform store again and parses the six
     * certificates again.
     */
    private fun createCombinedTrustManager(): X509TrustManager {
        return object : X509TrustManager {
            private val platformTrustManager = systemTrustManager
            private val platformTrustManagerExtensions =
                X509TrustManagerExtensions(platformTrustManager)
            /**
             * Every getter read yields a new stream, so this list is consumed exactly once, by
             * buildTrustManager on the next line.
             */
            private val certificates = listOf(
                rootCertF,
                rootCertC,
                rootCertB,
                rootCertE,
                rootCertD,
                rootCertA
            )
            private val fallbackTrustManager: X509TrustManager = buildTrustManager(certificates)
            /**
             * Client chains follow the same two-step rule as checkServerTrusted below.
             */
            override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
                try {
                    platformTrustManager.checkClientTrusted(chain, authType)
                } catch (e: CertificateException) {
                    fallbackTrustManager.checkClientTrusted(chain, authType)
                }
            }

            /**
             * If the platform check throws CertificateException, the chain is checked again
             * against the embedded roots, and if that also fails its exception reaches the caller.
             * Other exception types from the platform are not caught and skip the fallback.
             */
            override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
                try {
                    platformTrustManager.checkServerTrusted(chain, authType)
                } catch (e: CertificateException) {
                    fallbackTrustManager.checkServerTrusted(chain, authType)
                }
            }

            /**
             * Concatenates both issuer arrays, platform first, so the length is the sum of the two
             * sizes and an issuer present in both appears twice.
             */
            override fun getAcceptedIssuers(): Array<X509Certificate> {
                val acceptedIssuers = platformTrustManager.acceptedIssuers
                val acceptedIssuers2 = fallbackTrustManager.acceptedIssuers
                return (acceptedIssuers + acceptedIssuers2).toList().toTypedArray()
            }
        }
    }

    /**
     * Every request started through this object runs on client, so it gets the lookup chain, the
     * combined trust manager and the 20-second timeouts.
     */
    override fun newCall(request: Request): Call {
        return client.newCall(request)
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The returned builder has the timeouts and trust setup but not the lookup chain that client
     * adds with dns, so clients built from it resolve names with the base instance's Dns.
     */
    override fun newBuilder(): Builder {
        // hands out a freshly configured builder rather than one copied from this client
        return createClientBuilder()
    }

    /**
     * Builds a new combined trust manager, wraps it in a TLS SSLContext and returns a builder with
     * that socket factory and 20-second connect, read and write timeouts. Nothing is cached, so
     * each call repeats all of this work.
     */
    private fun createClientBuilder(): Builder {
        val trustManager: X509TrustManager = createCombinedTrustManager()
        // The same trustManager goes to both SSLContext.init and sslSocketFactory, because OkHttp
        // uses the second to clean and check certificate chains for the sockets the first creates,
        // and the two must agree.
        return SSLContext.getInstance("TLS").run {
            init(null, arrayOf<TrustManager>(trustManager), null)
            socketFactory
        }.let {
            // super.newBuilder is needed because newBuilder is overridden to call this method, so
            // an unqualified call would recurse without end. The builder copies the base
            // instance's settings, so client and both resolvers' transports share its dispatcher
            // and connection pool.
            super.newBuilder()
                .followRedirects(true)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(it, trustManager)
        }
    }
}
