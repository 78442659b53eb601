/*
 * Checks that SslFactory.buildSslConfig with no certificates returns a socket factory and trust
 * manager that OkHttp accepts as a pair, and that this trust manager rejects a self-signed
 * certificate that no system store holds. That is, it trusts as the platform defaults do.
 */
package com.selnolix.tvpay.http;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import okhttp3.OkHttpClient;

public class SslFactoryTest {
    /** A self-signed certificate that no system trust store holds. */
    private static final String UNTRUSTED = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBSzCB8qADAgECAgkAwP6yaXyCBxUwCgYIKoZIzj0EAwIwGTEXMBUGA1UEAxMO\n"
            + "dW50cnVzdGVkLnRlc3QwIBcNMjYxMjE4MDAzNDEyWhgPMjEyNjExMjQwMDM0MTJa\n"
            + "MBkxFzAVBgNVBAMTDnVudHJ1c3RlZC50ZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0D\n"
            + "AQcDQgAEtTAmDM1zUiqovMLM4Q2l63hgizV7va77fQ0HgGDBqhs9hAt96U/pGkXN\n"
            + "uCiLmStEP4g4IId8nrDRQDajOoiqy6MhMB8wHQYDVR0OBBYEFHILZX+m4muJwRWt\n"
            + "vrjONEdWdYPkMAoGCCqGSM49BAMCA0gAMEUCIQCAH931EojpHIlc9cw3alugEMDd\n"
            + "zAqxOfJNIDrCL8elNgIgchrKt/nmI1OyrVZnG37UWen1QZA7MoaZfTFera0eZ9U=\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void withoutCertificatesTheConfigTrustsAsTheSystemDoes() throws Exception {
        // Passing null for all three arguments supplies no custom certificates, so the system
        // trust is expected.
        SslFactory.SslConfig config = SslFactory.buildSslConfig(null, null, null);
        assertNotNull(config.trustManager);
        // OkHttp takes the pair as it is.
        new OkHttpClient.Builder().sslSocketFactory(config.socketFactory, config.trustManager).build();

        // The PEM text is parsed by the standard X.509 CertificateFactory; US-ASCII is enough
        // because PEM is plain base64 text.
        X509Certificate untrusted = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(UNTRUSTED.getBytes(StandardCharsets.US_ASCII)));
        // The check must fail because the chain does not reach a trusted root; the auth type
        // string does not cause the rejection.
        assertThrows(CertificateException.class,
                () -> config.trustManager.checkServerTrusted(new X509Certificate[]{untrusted}, "ECDHE_ECDSA"));
    }
}
