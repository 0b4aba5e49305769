/*
 * Volley HTTP stack that attaches a pin-checking hostname verifier to each HTTPS connection it
 * creates. The static pin list is built once from PINS, and every pin is bound to one wildcard
 * host. During a handshake the verifier first runs the platform's default hostname check, then
 * collects the pins whose host matches. It hashes the public key of each peer certificate and
 * accepts the host when any certificate matches any of those pins, while hosts with no matching
 * pin pass on the default check alone. Pin parses each prefixed string into an algorithm and
 * decoded hash bytes.
 */
package com.jalteren.sdk.transport;

import android.util.Base64;

import com.android.volley.toolbox.HurlStack;
import com.jalteren.sdk.Charsets;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Certificate pinner implementation. All known pins are registered for a
 * single wildcard domain.
 * 
 */
public class CertificatePinner extends HurlStack {
    
    protected static final Logger logger = LoggerFactory.getLogger(CertificatePinner.class);

    /**
     * Each entry is an algorithm prefix followed by base64 of a public-key hash. A string without
     * a known prefix or with bad base64 makes the Pin constructor throw, and because that happens
     * in the static initializer the class then fails to load.
     */
    private static final String[] PINS = {
        "sha1/gLgbCe0NY1Qwj4Af+jzE/ewiOkg=",
        "sha1/6CgvsAgBlX3PYiYRGedC0NZw7ys=",
        "sha1/h9vUX7CSjU4d+BVn5/Krr9YrZ3U="
    };

    /**
     * Shared by every instance and read by the verifier on each handshake; only the static block
     * below fills it.
     */
    static final List<Pin> pins = new LinkedList<Pin>();
    static {
        for (final String pin : PINS) {
            // Every pin gets the same wildcard host, so for a given hostname the verifier selects
            // either all of them or none.
            pins.add(new Pin("*.sdkhost.example", pin));
        }
    }

    /**
     * Hostname verifier used to verify if the certificate contains any of the
     * known public key pins, if not, host will be considered untrusted
     */
    private final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // standard hostname check comes before the pin check
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                // A host that fails the default check is rejected without looking at pins.
                return false;
            }
            boolean isHostnameValid;
            try {
                // getPeerCertificates throws SSLPeerUnverifiedException when the peer was not
                // verified, and the catch below turns that into a rejection.
                List<Certificate> peerCertificates = Arrays.asList(session.getPeerCertificates());

                List<Pin> matchingPins = new LinkedList<Pin>();
                for (Pin pin : pins) {
                    // An exact host match selects the pin. Otherwise a pin starting with *. is
                    // compared against the hostname after its first dot.
                    if (pin.host.equals(hostname)) {
                        matchingPins.add(pin);
                    } else {
                        // wildcard pin: compare the part after the first dot with the pin's domain
                        int dot = hostname.indexOf('.');
                        // Example: for mosi-api.sdkhost.example, dot is 8, so characters from
                        // index 9 are compared with the pin host from index 2 for its length minus
                        // 2. That covers the 15 characters of sdkhost.example. With no dot,
                        // indexOf gives -1 and the comparison starts at index 0. The comparison is
                        // case-sensitive.
                        if (pin.host.startsWith("*.") && hostname.regionMatches(false, dot + 1, pin.host, 2,
                                pin.host.length() - 2)) {
                            matchingPins.add(pin);
                        }
                    }
                }

                isHostnameValid = true;

                // With matching pins the host starts out rejected. It is accepted once a
                // certificate at any position in the chain hashes to one of those pins.
                if (!matchingPins.isEmpty()) {
                    isHostnameValid = false;

                    for (int i = 0, size = peerCertificates.size(); i < size; i++) {
                        X509Certificate x509Certificate = (X509Certificate) peerCertificates.get(i);
                        // Both hashes are computed for each certificate, so pins of either type
                        // can be checked against the same key.
                        byte[] sha1 = computeSha1Pin(x509Certificate);
                        byte[] sha256 = computeSha256Pin(x509Certificate);

                        for (Pin pin : matchingPins) {
                            boolean pinMatches;
                            // Each pin is compared only with the hash of its own algorithm. The
                            // inner break stops at the first match, and later certificates never
                            // reset the acceptance.
                            if (pin.hashAlgorithm == Pin.HashAlgorithm.SHA256) {
                                pinMatches = Arrays.equals(pin.hash, sha256);
                            } else if (pin.hashAlgorithm == Pin.HashAlgorithm.SHA1) {
                                pinMatches = Arrays.equals(pin.hash, sha1);
                            } else {
                                throw new AssertionError();
                            }
                            if (pinMatches) {
                                isHostnameValid = true;
                                break;
                            }
                        }
                    } // end for
                } else {
                    // No pin applies to this host, so the default hostname check alone decides.
                    isHostnameValid = true;
                }

                if (!isHostnameValid) {
                    // The failure message lists the chain as sha1 pins with subject names, plus
                    // the pins expected for this host. It is thrown into the catch below, which
                    // turns it into a false result.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Certificate pinning failure!");
                    stringBuilder.append("\n  Peer certificate chain:");
                    for (int i = 0, size = peerCertificates.size(); i < size; i++) {
                        X509Certificate x509Certificate = (X509Certificate) peerCertificates.get(i);
                        stringBuilder.append("\n    ");
                        // only X509 certificates can be pinned
                        if (!(x509Certificate instanceof X509Certificate)) {
                            throw new IllegalArgumentException("Certificate pinning requires X509 certificates");
                        }
                        stringBuilder.append(
                                "sha1/" + Base64.encodeToString(computeSha1Pin(x509Certificate), Base64.DEFAULT)).append(
                                        ": ").append(
                                                x509Certificate.getSubjectDN().getName());
                    }
                    stringBuilder.append("\n  Pinned certificates for ").append(hostname).append(":");
                    for (Pin pin : matchingPins) {
                        stringBuilder.append("\n    ").append(pin);
                    }
                    throw new SSLPeerUnverifiedException(stringBuilder.toString());
                }
            } catch (SSLPeerUnverifiedException e) {
                isHostnameValid = false;
            }
            
            return isHostnameValid;
        }
    };

    /**
     * Returns the SHA-256 of {@code x509Certificate}'s public key.
     */
    public static byte[] computeSha256Pin(X509Certificate x509Certificate) {
        // Only the encoded public key is hashed, not the whole certificate, so a certificate
        // reissued with the same key still matches.
        byte[] publicKeyBytes = x509Certificate.getPublicKey().getEncoded();
        try {
            return MessageDigest.getInstance("SHA-256").digest(publicKeyBytes);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a digest every Java platform must provide, so its absence is treated as
            // impossible.
            throw new AssertionError(e);
        }
    }

    /**
     * Calculates the SHA-1 of the public key encoded in the specified
     * certificate.
     */
    static byte[] computeSha1Pin(X509Certificate x509Certificate) {
        byte[] publicKeyBytes = x509Certificate.getPublicKey().getEncoded();
        try {
            // Used both for sha1 pin checks and for the failure message.
            return MessageDigest.getInstance("SHA-1").digest(publicKeyBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Immutable pin made of a host pattern, the hash algorithm taken from the prefix, and the
     * decoded hash bytes.
     */
    final static class Pin {
        final String host;
        final HashAlgorithm hashAlgorithm;
        final byte[] hash;

        Pin(String host, String pin) {
            this.host = host;
            // The prefix decides the algorithm. The sha256/ and sha1/ prefixes cannot both match,
            // so the order of the checks does not matter.
            hashAlgorithm = pin.startsWith(HashAlgorithm.SHA256.toString()) ? HashAlgorithm.SHA256
                    : pin.startsWith(HashAlgorithm.SHA1.toString()) ? HashAlgorithm.SHA1 : null;
            if (hashAlgorithm == null) {
                throw new IllegalArgumentException("pins must start with 'sha256/' or 'sha1/': " + pin);
            }
            // getHash strips the prefix and decodes the rest as base64.
            hash = hashAlgorithm.getHash(pin);
            if (hash == null) {
                throw new IllegalArgumentException("pins must be base64: " + pin);
            }
        }

        @Override
        public boolean equals(Object o) {
            // Arrays.equals compares hash contents, so two pins parsed from the same string and
            // host are equal.
            return this == o || o != null && getClass() == o.getClass()
                    && host.equals(((Pin) o).host) && hashAlgorithm == ((Pin) o).hashAlgorithm
                    && Arrays.equals(hash, ((Pin) o).hash);
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares, which keeps the hashCode
            // contract.
            return 31 * (31 * host.hashCode() + hashAlgorithm.hashCode()) + Arrays.hashCode(hash);
        }

        @Override
        public String toString() {
            // Prints the prefix plus base64 of the hash. Base64.DEFAULT ends the text with a line
            // break.
            return hashAlgorithm + new String(Base64.encode(hash, Base64.DEFAULT), Charsets.UTF_8);
        }

        enum HashAlgorithm {

            /**
             * Each constant carries the exact prefix used in pin strings, slash included.
             */
            SHA1("sha1/"), SHA256("sha256/");

            protected final String algorithm;

            private HashAlgorithm(String algorithm) {
                this.algorithm = algorithm;
            }

            @Override
            public String toString() {
                return algorithm;
            }

            final byte[] getHash(String pin) {
                // Decodes everything after the prefix; the constructor has already checked that
                // the pin starts with this prefix.
                return Base64.decode(pin.substring(algorithm.length()), Base64.DEFAULT);
            }
        }
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);

        // Plain HTTP connections are returned unchanged, and only HTTPS ones get the pinning
        // verifier.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }

        return connection;
    }
}
