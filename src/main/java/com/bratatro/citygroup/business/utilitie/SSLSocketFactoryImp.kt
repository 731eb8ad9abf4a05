/*
 * Builds a TLS socket factory that trusts only the certificates in the given key store. Every
 * cipher-suite and socket call is passed to that factory unchanged.
 */
package com.bratatro.citygroup.business.utilitie

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * An SSL socket factory that trusts the certificates of the given key store.
 */
class SSLSocketFactoryImp(keyStore: KeyStore) : SSLSocketFactory() {

    /**
     * The first X509 trust manager that the default-algorithm factory builds from the key store.
     * first() throws NoSuchElementException if there is none. It is public for clients that need
     * the trust manager alongside the socket factory.
     */
    val trustManager: X509TrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore) }.trustManagers.filterIsInstance<X509TrustManager>().first()

    /**
     * Null key managers mean no client certificate is offered. A null SecureRandom lets the
     * platform use its default source.
     */
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS")
            .apply { init(null, arrayOf(trustManager), null) }.socketFactory

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
            delegate.createSocket(s, host, port, autoClose)

    override fun createSocket(host: String?, port: Int): Socket = delegate.createSocket(host, port)

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
            delegate.createSocket(host, port, localHost, localPort)

    override fun createSocket(host: InetAddress?, port: Int): Socket = delegate.createSocket(host, port)

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
            delegate.createSocket(address, port, localAddress, localPort)
}
