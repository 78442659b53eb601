/*
 * Builds an SSL socket factory and trust manager pair, optionally with custom trusted certificates
 * and a client key store. buildSslConfig loads trust managers from the certificate streams and key
 * managers from a BKS stream, then initialises a TLS context with both. Server chains are checked
 * by FallbackTrustManager, which asks the platform's default trust store first and the custom
 * certificates only if that check rejects the chain. The returned config holds the context's
 * socket factory and that same trust manager instance.
 */
package com.selnolix.tvpay.http;

import com.selnolix.tvpay.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslFactory {
    public static SslConfig buildSslConfig(InputStream[] certificates, InputStream bksFile, String password) {
        SslConfig config = new SslConfig();
        try {
            // Either loader returns null when its inputs are missing or loading fails, so a
            // certificate that fails to load leaves only the system trust store in use.
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            KeyManager[] keyManagers = loadKeyManagers(bksFile, password);

            SSLContext sslContext = SSLContext.getInstance("TLS");

            FallbackTrustManager trustManager = null;
            if (trustManagers != null) {
                Logger.warn("ssl", "-----!null trustManeger");
                // If none of them is an X509TrustManager, the fallback is null and the result
                // behaves like the system-only case.
                trustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                // Without certificates of its own, the system's trust manager alone checks the server.
                trustManager = new FallbackTrustManager(null);
            }
            // Null key managers mean no client certificate is offered; the null SecureRandom lets
            // the platform use its default.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);

            config.socketFactory = sslContext.getSocketFactory();
            config.trustManager = trustManager;
            return config;
        } catch (NoSuchAlgorithmException e) {
            // These checked exceptions, including those from the FallbackTrustManager constructor,
            // come out as AssertionError, which callers are not forced to catch.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        TrustManager[] trustManagers = null;
        if (certificates != null && certificates.length > 0) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) creates an empty key store to fill in memory.
                keyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    // Aliases are the stream positions 0, 1, 2 and so on, so they never collide.
                    String certificateAlias = Integer.toString(index++);
                    keyStore.setCertificateEntry(certificateAlias, certificateFactory
                            .generateCertificate(certificate));
                    // Each stream is closed here once it has been parsed.
                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException e) {
                        }
                    }
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());

                // The resulting factory trusts exactly the certificates just added.
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return trustManagers;
    }

    private static KeyManager[] loadKeyManagers(InputStream bksFile, String password) {
        KeyManager[] keyManagers = null;
        // Both the stream and the password are needed; without either, no client key is used.
        if (bksFile != null && password != null) {
            try {
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The same password opens the key store and each private key in it.
                keyManagerFactory.init(clientKeyStore, password.toCharArray());
                keyManagers = keyManagerFactory.getKeyManagers();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keyManagers;
    }

    /**
     * Returns the first X509TrustManager in the array, or null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        X509TrustManager trustManager = null;
        for (TrustManager manager : trustManagers) {
            if (manager instanceof X509TrustManager) {
                trustManager = (X509TrustManager) manager;
                break;
            }
        }
        return trustManager;
    }

    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    private static class FallbackTrustManager implements X509TrustManager {
        /**
         * systemTrustManager comes from the platform default store; fallbackTrustManager is the
         * one built from the given certificates, or null.
         */
        private X509TrustManager systemTrustManager, fallbackTrustManager;

        public FallbackTrustManager(X509TrustManager fallbackTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore selects the platform's default trusted roots.
            trustManagerFactory.init((KeyStore) null);
            systemTrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            this.fallbackTrustManager = fallbackTrustManager;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException ce) {
                // A chain the system rejects gets a second check against the custom certificates;
                // if that also fails, its exception is what the caller sees.
                if (fallbackTrustManager == null) {
                    throw ce;
                }
                fallbackTrustManager.checkServerTrusted(chain, authType);
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
