/*
 * Static HTTPS helpers for this package: a fixed device-info object, a socket-factory swap on
 * devices below Lollipop, and a public-key pin check. `checkCertificatePinning` connects the given
 * connection and gets the platform-validated chain from `getCertificateChain`. It then hashes each
 * certificate's public key with SHA-256 until one equals the single expected pin, and otherwise
 * throws `SSLPeerUnverifiedException` listing every hash it computed. Below API 17 the pin check
 * does nothing. `LogTask` calls `enableTls` before it writes.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Base64;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.utils.SDKLog;

class NetworkHelper {

    protected static JSONObject buildDeviceInfo() throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        // Fixed values; geoloc is always "UNKNOWN", which satisfies the UNKNOWN branch of
        // `Validation.isGeoLocationValid`.
        deviceInfo.put("devicetype", 2);
        deviceInfo.put("sdkversion", 26);
        deviceInfo.put("osversion", "Android " + Build.VERSION.RELEASE);
        deviceInfo.put("devicemodel", Build.MODEL);
        deviceInfo.put("geoloc", "UNKNOWN");
        return deviceInfo;
    }

    protected static void enableTls(Context context, HttpsURLConnection httpsURLConnection) throws NoSuchAlgorithmException, KeyManagementException {
        // From API 21 on, the connection is left untouched. Below that, `init(null, null, null)`
        // uses the default key managers, trust managers and random source, and `TLSSocketFactory`
        // wraps the resulting default factory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SDKLog.d("TPNetworkHelper", "For supporting TLSv1.1 & 1.2 before Lollipop.");
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            httpsURLConnection.setSSLSocketFactory(new TLSSocketFactory(sslContext.getSocketFactory()));
        }
    }

    protected static void checkCertificatePinning(HttpsURLConnection httpsURLConnection) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // One accepted pin. The `pins` string gathers each computed hash for the failure
            // message.
            Set<String> sha256Pin = Collections.singleton("grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=");
            String pins = "";

            try {
                // Connecting performs the handshake so the server certificates can be read. Any
                // failure here or below is rethrown wrapped in `SSLException`.
                httpsURLConnection.connect();
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                List<X509Certificate> certificates = getCertificateChain(httpsURLConnection);
                for (X509Certificate certificate : certificates) {
                    byte[] publicKey = certificate.getPublicKey().getEncoded();
                    // `digest()` resets the MessageDigest, so each certificate's key is hashed on
                    // its own.
                    md.update(publicKey, 0, publicKey.length);
                    String pin = Base64.encodeToString(md.digest(), Base64.NO_WRAP);

                    pins += "    sha256/" + pin + "\n";

                    // The first match anywhere in the validated chain (leaf, intermediate or root)
                    // passes.
                    if (sha256Pin.contains(pin)) {
                        return;
                    }
                }
            } catch (Exception e) {
                throw new SSLException(e);
            }

            // Reached when no certificate matched, including when the chain was empty.
            throw new SSLPeerUnverifiedException("Certificate pinning failure" +
                    "\n  Peer certificate chain:\n" +
                    pins);
        }
    }

    /**
     * Uses the first X509 trust manager from the system default trust store (a null KeyStore), and
     * `X509TrustManagerExtensions.checkServerTrusted` against the URL's host with a fixed "RSA"
     * auth type. That call returns the chain as the platform validated it up to a trusted root,
     * not the raw list the server sent. Trust failures become `SSLException`.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static List<X509Certificate> getCertificateChain(HttpsURLConnection httpsURLConnection) throws Exception {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);

        X509TrustManager x509TrustManager = null;
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(x509TrustManager);

        Certificate[] certificates = httpsURLConnection.getServerCertificates();
        // Retypes the array; a server certificate that is not X509 raises `ArrayStoreException`.
        X509Certificate[] x509Certificates = Arrays.copyOf(
                certificates, certificates.length, X509Certificate[].class);

        String domain = httpsURLConnection.getURL().getHost();
        String authType = "RSA";

        try {
            return trustManagerExt.checkServerTrusted(x509Certificates, authType, domain);
        } catch (CertificateException e) {
            throw new SSLException(e);
        }
    }
}
