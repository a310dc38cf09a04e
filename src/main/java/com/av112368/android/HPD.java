/*
 * Sends HTTP requests and returns their results: a GET whose parameters are appended to the URL,
 * and two POST helpers that send form fields either to a given URL or to the host that SP.getHost
 * supplies. Each call first checks CS.isNetworkAvailable, then builds a fresh MyHttpClient with
 * 60-second connect and read timeouts. The client's port-443 scheme trusts a key store rebuilt
 * from embedded bytes. Interceptors add a fixed header when it is missing and wrap compressed
 * responses in InflatingEntity. POSTs also carry a header holding an HMAC of the form-encoded
 * pairs, computed by signWithHmac, and each header name, charset and separator is rebuilt at run
 * time by a decodeName, decodeText or decodeString helper from a delta table.
 */
package com.av112368.android;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

/**
 * Static-only helper holder; no instance state is used, and each request helper reports its
 * failures to CS.onError and returns null instead of throwing.
 */
public final class HPD {
    /**
     * Delta table for decodeString. Each rebuilt string reads a consecutive run of entries
     * starting one past its indexSeed plus 4, so editing any entry alters every string whose run
     * covers it.
     */
    private static final byte[] encodedTable = {13, 3, 13, -35, -9, 4, 15, -21, -9, 4, 47, -21, -47, 2, -12, 6, 1, -3, 6, -4,
            -30, 18, -43, -24, 10, -21, 14, 14};
    private static int cursorState = 210;
    /**
     * decodeString, signWithHmac and getStream reassign stateFlag and stateToken with modulo 128
     * arithmetic, so after the first update both stay in 0..127.
     */
    private static int stateFlag = 0;
    private static int stateToken = 1;
    /**
     * Written exactly once, by the static block below, when HPD is initialized; it is final, so it
     * cannot change afterwards.
     */
    static final String decodedText;

    static {
         // Java runs static initializers in textual order, so encodedTable is already filled when
         // this block calls decodeString. Placing this block above the table's declaration would
         // hand decodeString a null table.
         byte lengthSeed = (byte) (encodedTable[16] - 1);
         // The rebuilt text is Base64 input, and decodedText is set once when the class loads.
         decodedText = new String(Base64.decode(decodeString(encodedTable[21], lengthSeed, (byte) (lengthSeed | 0x10))
                 .getBytes(), Base64.NO_WRAP));
    }

    /**
     * DefaultHttpClient subclass whose only change is the connection manager: port 80 uses plain
     * sockets and port 443 uses an SSL factory built from the embedded key store.
     */
    public static class MyHttpClient extends DefaultHttpClient {

        /**
         * The params passed here carry the caller's timeouts; getParams later returns them, and
         * createClientConnectionManager hands them to the connection manager.
         */
        public MyHttpClient(BasicHttpParams params) {
            super(params);
        }

        @Override
        protected ClientConnectionManager createClientConnectionManager() {
            // DefaultHttpClient calls this lazily, the first time it needs a connection manager,
            // so the key store is only loaded when the first request executes.
            SchemeRegistry registry = new SchemeRegistry();
            // The same seed serves as both the value seed and the index seed of decodeText; only
            // the length argument differs between the two scheme names rebuilt below.
            byte schemeSeed = keyStoreData[12];
            // Plain-socket scheme on the standard port 80.
            registry.register(new Scheme(decodeText(schemeSeed, schemeSeed, keyStoreData[4]), PlainSocketFactory.getSocketFactory(), 80));
            // SSL scheme on port 443; if createSslSocketFactory fails, it returns null and that
            // null is what gets registered here.
            registry.register(new Scheme(decodeText(keyStoreData[12], keyStoreData[51], keyStoreData[47]), createSslSocketFactory(), 443));
            // SingleClientConnManager manages one connection at a time; since every helper builds
            // a new client per request, this manager serves only that request.
            return new SingleClientConnManager(getParams(), registry);
        }

        /**
         * Builds the SSL factory from a key store whose type, contents and password are all
         * rebuilt by decodeText, so nothing is read from files or the system store here.
         */
        private SSLSocketFactory createSslSocketFactory() {
            KeyStore trustStore;
            try {
                // The store type name comes from the table rather than a literal, so
                // KeyStore.getInstance throws if the rebuilt name is not a type the platform
                // provides.
                trustStore = KeyStore.getInstance(decodeText(keyStoreData[18], keyStoreData[47], keyStoreData[12]));
                // The store bytes are rebuilt, Base64-decoded, and wrapped in an in-memory stream.
                InputStream in = new ByteArrayInputStream(Base64.decode(decodeText(keyStoreData[41], (short) 4994, (short) 4981), Base64.NO_WRAP));
                try {
                    // The store password is rebuilt the same way and converted to a char array, as
                    // KeyStore.load requires.
                    trustStore.load(in, decodeText(keyStoreData[602], keyStoreData[136], keyStoreData[58]).toCharArray());
                } finally {
                    // Closing in finally releases the in-memory stream even when load throws on a
                    // bad password or corrupt bytes.
                    in.close();
                }
                stateToken = (stateFlag + 113) % 128;
                // SSLSocketFactory(KeyStore) uses the loaded store as trust material, so server
                // certificates are checked against the entries in this store.
                return new SSLSocketFactory(trustStore);
            } catch (Exception e) {
                // Any failure, whether an unknown store type, a decode error or a bad password,
                // collapses to a null factory with no report.
                return null;
            }
        }

        // Rebuilds a string from the encoded table; the state counters do not affect the result.
        private static String decodeText(int valueSeed, short indexSeed, int lengthSeed) {
            // Value seed, index seed and length seed are each offset by a constant. For example,
            // an index seed of 4994 starts the read at 4998 - 4994 = 4, and a length seed of 5
            // yields 5 + 3 = 8 bytes.
            int value = 104 - valueSeed;
            int length = lengthSeed + 3;
            int index = 4998 - indexSeed;
            byte[] table = MyHttpClient.keyStoreData;
            byte[] out = new byte[length];
            // The length must be at least 1: a length seed of -3 gives an empty array, and the
            // first write throws ArrayIndexOutOfBoundsException.
            int last = length - 1;
            if (table == null) {
                value = index - value + 1;
                index++;
                stateToken = (stateFlag + 55) % 128;
            }
            // The first byte is the seed value itself. Each later byte is the previous value minus
            // the next table delta plus 1, so one delta is consumed per byte after the first.
            int pos = 0;
            while (true) {
                // The (byte) cast keeps only the low 8 bits, so values that drift outside
                // -128..127 wrap around instead of failing.
                out[pos] = (byte) value;
                // The exit check comes before the increment so the last slot is written without
                // reading a further delta; an n-byte result reads exactly n - 1 deltas.
                if (pos == last) {
                    break;
                }
                pos++;
                // The index only moves forward, so the deltas for one string sit contiguously in
                // keyStoreData, starting at the computed index.
                byte delta = table[index];
                index++;
                value = value - delta + 1;
                stateToken = (stateFlag + 55) % 128;
            }
            // String(byte[], int hibyte) with a high byte of 0 maps each byte to the char 0..255
            // of its unsigned value. intern() makes repeated calls return the same instance.
            return new String(out, 0).intern();
        }

        /**
         * Delta table for decodeText; the scheme names, the key store type, the store password and
         * the Base64 store body are all rebuilt from runs of it.
         */
        private static final byte[] keyStoreData = {30, -6, -103, 42, 1, 1, 1, 1, -15, 17, 1, 1, 0, -16, 7, 31, -71, 9, 38,
                21, -57, -8, 42, -5, -10, -24, 7, 41, 4, -24, -19, 47, -28, 14, -14, -14, 15, -3, 57, -25, -24, 39, 1,
                0, -53, 40, 16, 2, 0, 1, -37, 6, 28, 7, -39, 9, 28, -36, 3, 10, -23, 69, -62, 19, 49, -23, -37, 14, 29,
                2, 18, -11, 1, 1, 0, -19, 4, -2, -20, 2, 54, -27, 17, 1, 1, 1, 1, 1, 1, -20, -2, 14, -29, 22, -33, 41,
                -1, 17, 1, 1, 14, -20, -45, 17, 1, 26, 36, -33, 5, 1, 7, -22, -12, 31, 0, 10, -10, 23, -29, 35, 8, -38,
                34, -69, 1, 22, -6, 29, 13, 18, -22, 5, -15, -29, 43, -11, 11, -24, 48, -16, -12, 13, 4, 1, -14, -3, 21,
                -11, 5, 3, 7, -11, -3, -33, -3, 53, -13, -7, 22, -17, 6, 1, 11, 3, -49, 46, -8, -2, 3, 16, -10, 4, 13,
                18, -22, 7, 17, -35, 17, 4, -52, 1, 49, -12, -2, 31, -64, 34, 40, -6, 7, -25, -4, -2, -33, 51, -49, 31,
                22, -17, 6, 1, 7, 8, 4, -54, 17, 15, 19, -17, -21, 24, 2, 7, -35, 20, -5, 53, -52, 9, 49, 3, -71, 47,
                -31, 42, -41, 42, -36, 26, -7, 21, 2, -11, 1, 6, -14, 18, -48, 21, 29, -6, -36, 19, 11, 10, -35, 39,
                -32, 61, -68, 30, -19, 2, -10, 31, 2, -18, -9, 29, 3, 6, 33, -46, 11, 18, 23, -49, 48, -21, -43, 29, 40,
                -6, -58, 40, -5, 15, -49, 48, -46, 31, 16, 0, -35, 22, 18, -30, -13, 20, 22, 14, -15, -25, 42, -3, -33,
                31, -29, 15, 20, 23, -62, 15, -8, 42, -37, 15, 19, -17, -21, 24, 2, 7, -35, 20, -5, 53, -52, 9, 49, 3,
                -70, 48, -31, 6, 22, 2, -6, -4, -29, 42, -27, 42, 16, -26, 10, -30, 51, -28, 11, 4, -55, 35, -16, 6, 22,
                2, -6, -22, -11, 42, -27, 42, 16, -26, 10, -30, 51, -28, 11, 4, -55, 35, -18, 40, 2, -36, 36, 0, -6, 0,
                13, -41, 37, 7, 17, -35, 17, 4, -37, 28, 11, -17, -22, 24, -34, 53, -53, 58, -12, 13, -36, 26, -7, 21,
                2, -33, 23, 12, -40, 59, -68, 20, 50, -27, -39, 19, -21, 54, -16, 10, 12, -10, 7, 7, 17, -35, 17, 3,
                -35, -15, 43, -11, 3, 6, 33, -46, 11, 18, 23, -49, 48, -21, -43, 29, 40, -6, -58, 40, -5, -5, -29, 46,
                10, -23, 22, -17, 6, 1, 14, 1, 3, 18, -54, 6, 28, 7, -39, 9, 28, -36, 3, 10, -23, 69, -62, 19, 49, -23,
                -37, 14, 29, 2, 18, -22, -32, 40, -36, 8, -8, 2, 5, 5, 30, 15, -63, 46, -32, 32, -39, 21, 15, 16, -34,
                28, 12, 11, -14, 5, -15, -29, 43, -11, 11, -24, 48, -16, -12, 13, -4, 10, -16, -6, 7, -5, 3, 6, -33, 20,
                11, 35, -11, -23, 3, 6, 33, -46, 11, 18, 23, -49, 48, -21, -43, 29, 40, -6, -58, 40, 5, 1, 8, -6, -32,
                42, -12, 13, -36, -3, -5, 10, -2, 3, 35, 15, -61, 72, -17, 2, -15, 13, 0, 6, 1, -13, 13, 3, -15, 26, -8,
                -11, 5, 1, 8, 0, -35, 29, 9, 3, -15, 13, 5, -52, 70, -70, 43, -37, 64, -11, -13, -1, -1, 1, -27, -6, 66,
                -1, -20, -5, -18, 1, 55, -4, -55, 6, 4, -20, 34, -14, -11, 2, 33, -16, 50, -39, 8, -14, 12, -18, 60,
                -60, 33, -4, 5, -10, 39, -58, 21, 6, 2, -37, 51, -46, 2, 0, 67, -4, -64, 54, -49, 45, 1, -41, 2, 32, 5,
                -8, -16, 56, -30, 37, 5, -66, 25, -35, 33, -6, 43, -46, 52, -25, -8, -22, 25, -12, 50, -70, 42, -10,
                -19, -8, 36, -1, 0, 39, -67, 18, 31, -16, -21, -4, 30, -27, 15, -12, 27, -22, 31, -31, -1, -2, 63, -26,
                -19, 50, -48, -15, 17, 5, -2, 12, 1, -20, 2, 28, -21, 28, -35, 8, 6, -11, 49, -31, 26, -28, 37, -7, -1,
                25, -23, 20, -47, 25, -29, -8, 50, 4, -35, 26, 10, -42, 56, -42, -14, 32, 28, -22, -39, 42, -29, -8, 1,
                -3, 16, -3, 63, -58, -9, 1, 67, -44, -9, 7, 35, -48, 16, 52, -33, 19, -18, -36, 43, -19, -13, 45, 22,
                -30, 33, -20, -3, 2, -26, 45, -34, -29, 70, -45, -14, 10, 36, -13, 12, 19, -62, 65, -19, 21, -28, -26,
                19, 40, -70, 12, 10, 17, 12, 0, 24, -63, 28, -20, 61, -13, 17, -1, -22, -35, 46, -51, 63, 13, -58, 15,
                -11, -12, 35, 1, -22, 33, 21, -38, 19, 22, -65, 8, 59, -36, 9, -32, 45, 23, -36, 7, -22, 25, 29, -26,
                -40, 61, 15, -12, -57, 18, 0, 46, -66, 48, -1, -26, 20, 6, 6, -35, 1, 24, -12, -2, 30, 20, 1, -34, -21,
                56, 10, -57, 0, 1, 18, -13, 24, 15, -49, 29, 12, 35, -77, 40, -14, -7, 38, -5, 8, -51, 52, -15, -35, 32,
                -19, 23, 45, -72, 61, 1, -14, 25, -38, -27, 60, 9, -67, 8, 31, 12, -17, -14, -10, 43, -43, 4, 59, -31,
                38, -71, 38, 32, -26, -19, 52, -49, -3, 37, -19, 19, -51, 47, 6, 4, -15, 17, 0, -10, 13, 18, -22, 5,
                -15, -29, 43, -11, 11, -24, 48, -16, -12, 13, 4, 1, -14, -3, 21, 1, 14, -20, 8, 2, -15, 16, -51, 42, -5,
                -5, 34, -61, 71, -17, -34, 47, 4, -36, -28, 43, -43, 44, -42, 73, -49, 1, 9, -13, 55, -53, -10, 35, 33,
                -24, -12, 39, 2, -1, 1, -39, 14, 21, 2, -9, -15, 18, -37, 5, 13, -25, 30, 28, -44, 46, -46, -14, 45, -4,
                -32, 63, -53, -5, -1, 16, 45, -66, 8, 31, -18, 56, -73, 19, 36, -42, 16, 45, -12, -8, 8, -49, 51, 1,
                -30, 57, -56, -1, 55, -4, 0, -29, -29, 59, -52, 56, 8, -30, 9, 14, -29, 34, -1, -52, 11, 44, 4, -30, -1,
                -3, 4, -21, 2, 21, 18, -27, -3, 19, -16, 2, 36, -2, -35, -7, 45, -36, 37, -39, 40, -27, 48, -28, -29,
                38, -31, -12, 14, 52, -31, 3, 9, -5, 9, -1, -10, 16, -1, 21, -17, 0, -29, 48, -60, 70, -56, 2, 29, 28,
                2, -53, 38, 0, -34, -16, 70, -29, 6, 33, -24, -33, 0, 6, 13, -2, 4, 31, -41, -6, 39, -43, 32, -18, -13,
                71, -78, 14, 45, -15, 26, -44, -12, -3, 16, 22, -32, 27, 11, -30, 64, -39, 8, 25, -44, -17, 14, 7, -6,
                52, -31, -19, 60, -1, 5, -35, -32, 35, 3, -31, -4, 7, 37, 7, 18, -33, -32, 70, -3, -30, 35, -49, 29,
                -30, -3, 23, -12, -21, 39, -24, -9, 68, -31, -29, 12, 35, -42, 27, 39, -68, 7, 40, -2, -27, -19, 38, 38,
                -52, 23, -31, 14, -8, 1, -5, 59, -46, 27, -35, 47, 1, -16, -2, 1, -26, 43, 0, 1, 30, -12, -26, -6, 48,
                -34, 28, -25, 3, -36, 70, -71, 59, -61, 1, 53, -39, 10, 31, -40, 39, -14, 6, 33, -66, 5, 23, -17, 60,
                -50, -15, 51, -40, 20, 13, 21, 9, 1, -58, -2, 68, -55, -22, 37, -16, -9, 26, -25, 50, 0, -37, 34, -38,
                40, -34, 58, -32, -32, 27, 20, -30, -14, 29, 2, -28, 30, -9, 49, -29, -35, 3, 65, -67, 66, -12, -15, 17,
                -7, -24, 12, 31, -47, 9, 11, 2, -32, 31, 2, -18, 43, 1, 1, -4, -15, 18, -14, -3, 36, -30, 4, 17, 1, 1,
                1, 1, 1, 0, -19, -16, -13, 40, -5, 20, 13, -11, 1, 1, -2, -37, 39, 2, 1, 3, 14, -50, -15, 17, 1, 30,
                -44, 55, -37, -3, 43, -40, -15, 39, 34, -36, -26, 46, -39, 2, 20, 14, -41, 52, -12, -7, 16, 0, -35, 22,
                18, -30, -13, 20, 22, 14, -15, 13, 0, 5, -14, 17, -53, 17, 15, 5, -34, 54, -54, 58, -8, 9, -36, 26, -7,
                21, 2, -23, 6, 20, -42, 35, -11, 10, -3, 26, -62, 52, -12, -7, 22, -17, 6, 1, 10, 5, 4, -24, 13, -19,
                48, -26, -27, 9, 48, -47, -20, 52, -14, 20, -14, 15, -36, 26, -7, 21, 2, -45, 35, 11, -3, 2, -36, 8, -8,
                2, 5, 5, 30, 15, -63, 45, -4, 18, -53, 52, -34, 15, 22, -17, 6, 1, 6, 9, 4, -34, -15, 19, 49, -23, -37,
                14, 29, 2, 18, -23, -4, 35, -70, 49, -47, 31, 22, -17, 6, 1, 14, 1, 3, -15, -33, 19, 49, -23, -37, 14,
                29, 2, 18, -22, -32, 40, -36, 8, -8, 2, 5, 5, 30, 15, -63, 46, -32, 32, -39, 21, 15, 16, -34, 28, 12,
                11, -14, 5, -15, -29, 43, -11, 11, -24, 48, -16, -12, 13, -4, 10, -16, -6, 7, -5, 3, 6, -33, 20, 11, 35,
                -11, -23, 3, 6, 33, -46, 11, 18, 23, -49, 48, -21, -43, 29, 40, -6, -58, 40, 12, 15, -35, 21, -15, 16,
                20, -26, 10, -20, -29, 43, -28, 38, -50, 43, 11, -38, -12, 43, -7, -24, 24, 21, -15, 16, 17, -23, 10,
                -20, -29, 43, -28, 38, -50, 43, 11, -38, -12, 43, -7, -24, -7, 17, 15, 5, -34, 54, -54, 58, -8, 9, -36,
                26, -7, 21, 2, -23, 6, 20, -42, 35, -11, 10, -3, 26, -62, 52, -12, -7, 22, -17, 6, 1, 10, 5, 4, -24, 13,
                -19, 48, -26, -27, 9, 48, -47, -20, 52, -14, 20, -14, 15, -36, 26, -7, 21, 2, -45, 35, 11, -3, 2, -36,
                8, -8, 2, 5, 5, 30, 15, -63, 45, -4, 18, -53, 52, -34, 15, 22, -17, 6, 1, 6, 9, 4, -34, -15, 19, 49,
                -23, -37, 14, 29, 2, 18, -23, -4, 35, -70, 49, -47, 31, 22, -17, 6, 1, 14, 1, 3, -15, -33, 19, 49, -23,
                -37, 14, 29, 2, 18, -22, -32, 40, -36, 8, -8, 2, 5, 5, 30, 15, -63, 46, -32, 32, -39, 21, 15, 16, -34,
                28, 12, 11, -14, 5, -15, -29, 43, -11, 11, -24, 48, -16, -12, 13, -4, 10, -16, -6, 7, -5, 3, 6, -33, 20,
                11, 35, -11, -23, 3, 6, 33, -46, 11, 18, 23, -49, 48, -21, -43, 29, 40, -6, -58, 40, 5, 1, 8, -6, -32,
                42, -12, 13, -36, -3, -5, 10, -2, 3, 35, 15, -61, 72, -17, 2, -15, 13, 0, 6, 1, -13, 13, 3, -15, 26, -8,
                -11, 5, 1, 8, 0, -35, 29, 9, 3, -15, 13, 5, 14, -28, -36, 18, -19, 48, -38, 29, -28, 67, -63, 58, -30,
                -11, -14, 10, 3, -14, 70, -22, -32, 28, -7, -12, 26, -3, -1, 8, -29, 19, -18, 61, -37, -7, 17, -38, 66,
                -4, -32, -4, -31, 37, 39, -54, -17, 36, 6, 34, -29, 28, -55, 25, -35, 9, 12, 44, -26, -35, 22, -19, 13,
                38, -3, -25, -16, 41, -39, 43, -23, 53, -58, -10, 64, -18, -9, -5, 11, -2, 31, -54, 1, 36, 6, -51, 36,
                20, -24, -30, 50, -8, -29, 35, -32, 22, -29, 68, -19, 3, -44, 7, 31, 5, -46, 36, 6, 16, -53, 65, -28,
                -31, 4, 66, 4, -59, 36, -26, -21, 53, -45, 19, 15, 12, 26, -67, -1, 43, 8, 14, -25, 2, -23, -14, 77, 1,
                -69, 12, 54, -53, -3, 6, 54, -65, -2, 30, 1, 43, -21, -51, 34, 0, -32, 44, 8, 20, -1, -41, -21, 17, -6,
                57, -50, -1, 0, 62, -30, 22, -53, 31, 3, -8, -26, 13, -18, 49, -39, 26, 11, -6, 9, -31, -2, 4, 23, 36,
                -68, 70, -13, -42, 1, -9, 34, -13, -8, 36, -10, -17, 1, 2, 48, -19, -29, 51, -46, 7, 0, 21, -11, 18, 27,
                -29, -10, 12, 35, -33, -28, 2, 6, -6, 21, -24, 35, -32, 43, -48, 48, -50, 54, 16, -1, -26, 15, -13, -21,
                25, 8, 19, -21, 13, -40, 2, 42, 17, -62, 47, -31, -14, 9, 2, -13, 9, 61, -50, -14, 0, 41, 5, -6, 30,
                -22, -11, 39, -49, 32, 25, -61, -3, 8, 38, -24, 11, 1, -24, -16, 67, -18, -41, 4, 5, 7, 22, 41, -71, 17,
                17, -25, -9, 13, 21, 21, 16, -59, 29, -16, 3, 31, -8, -24, -18, 25, -6, -8, 28, 7, 35, -49, 18, -8, -27,
                16, 24, -28, 32, -19, -24, 3, 50, 7, -32, -15, 12, -17, 38, 3, -28, 61, -3, -24, -34, 31, -33, 51, -43,
                14, 19, -4, 23, -8, -40, 66, -66, 32, 6, 9, 6, 4, -15, 17, 0, -10, 13, 18, -22, 5, -15, -29, 43, -11,
                11, -24, 48, -16, -12, 13, 4, 1, -14, -3, 21, 1, 14, -20, 8, 2, -15, 15, -13, -17, 50, -64, 14, 21, 27,
                5, 5, -6, -51, 56, -55, 53, -63, 46, -1, 35, -74, 48, -10, -25, 54, -46, 53, -61, 37, 8, -8, -18, 16,
                30, -51, -13, 16, 16, -16, 21, -18, 39, -36, -5, 6, 38, -46, 63, -1, -19, -3, 1, 2, 2, 27, -46, 42, -42,
                1, 2, 28, -43, 52, -48, -3, 30, -22, -5, 2, 2, 3, 6, 53, -44, -12, 44, 21, -62, 43, -34, 21, 20, -48, 6,
                62, 10, -78, 50, -26, 30, 2, -51, 33, 37, -48, 52, -69, 34, 4, 10, -32, 46, -35, 48, -57, 0, 8, 7, 44,
                7, 2, -1, -16, 27, -56, 48, 6, -65, 72, -28, 4, -46, 66, -52, 3, -6, 67, -33, -28, 60, -60, 35, -29, 35,
                28, -4, -37, -17, 37, -38, 54, -52, 28, 28, -57, 12, 16, -3, -29, 71, 2, -72, 56, -44, -1, 13, 1, 16,
                -15, 6, 31, 11, -9, -22, 6, -16, 38, -42, -4, 16, 52, -39, 22, -7, -35, 23, 11, -43, 35, -1, -29, 40,
                -22, 52, -64, 48, -32, -17, 36, 21, -21, -21, 15, 9, -31, 37, 37, -21, 6, -13, 11, 18, -68, 21, -6, -5,
                8, -11, 49, -40, 39, -42, 8, 23, 18, -44, 5, 41, -38, -7, 7, 2, -6, 47, 22, -44, 29, 16, 0, -8, -48, 65,
                -14, -13, -39, 51, -49, -1, 42, 6, -10, 17, 2, -30, 24, -10, -14, 56, -67, 45, -16, -27, 31, 17, -36,
                43, 13, -49, -11, 52, -16, 3, -26, 59, -59, 29, -16, -3, 51, -33, -15, 30, -47, 39, 18, -30, -23, 67,
                -44, -11, 47, -30, -6, -3, 27, -27, -4, 18, 51, 2, -70, 9, 41, 15, -12, -13, 35, -22, 21, -26, -4, -29,
                31, -21, -5, 23, 21, 15, -53, 40, -17, 41, -19, 23, -1, -54, -15, 16, 55, -35, 23, 17, -72, 76, -4, -57,
                59, -59, 32, 34, -2, -2, -34, 24, -2, 18, -69, 42, -19, 4, -3, -9, 47, 2, -15, 17, -2, -29, 11, 7, -39,
                58, 1, 1, 0, -19, 6, -17, 33, -12, -37, 16, 39, 1, 1, 1, 1, 1, 1, -20, -2, 14, -29, 22, -33, 41, -1, 17,
                1, 1, 17, -39, -29, 17, 1, 26, -4, 7, 5, 1, 7, -11, -23, 31, 0, 10, -8, -8, 33, -60, 70, -3, -41, 25,
                -54, 12, 42, -8, 13, 18, -22, 5, -15, -29, 43, -11, 11, -24, 48, -16, -12, 13, 4, 1, -14, -3, 21, -11,
                7, -43, -4, 54, -54, 58, -8, 9, -36, 26, -7, 21, 2, -23, 6, 20, -42, 35, -11, 10, -3, 26, -62, 52, -12,
                -7, 22, -17, 6, 1, 10, 5, 4, -24, 13, -19, 48, -26, -27, 9, 48, -47, -20, 52, -14, 20, -14, 15, -36, 26,
                -7, 21, 2, -45, 35, 11, -3, 2, -48, 21, 29, -6, -36, 19, 11, 10, -35, 38, -4, -6, -29, 50, 6, -23, 22,
                -17, 6, 1, 14, 1, 4, 18, -71, 42, -4, 4, -35, 40, -5, 4, -35, 41, -6, 0, -33, 44, -29, 18, 39, -25, -5,
                19, -53, 48, -30, 15, 16, 0, -35, 22, 18, -30, -13, 20, 22, 14, -15, -25, 42, -3, -33, 35, -41, 15, -10,
                20, -27, 38, 11, 2, -36, 8, -8, 2, 5, 5, 30, 15, -63, 46, -32, 32, -39, 21, 15, 20, -35, 32, -48, 72,
                -71, 43, -27, 42, 17, -27, -44, 54, -50, 44, -6, 8, 30, -28, -44, 15, 12, 28, -48, 72, -71, 42, 12, 0,
                -50, 44, -6, -14, -20, 44, -6, 8, 30, -28, -44, 15, 12, 21, 7, -43, -4, 54, -54, 58, -8, 9, -36, 26, -7,
                21, 2, -23, 6, 20, -42, 35, -11, 10, -3, 26, -62, 52, -12, -7, 22, -17, 6, 1, 10, 5, 4, -24, 13, -19,
                48, -26, -27, 9, 48, -47, -20, 52, -14, 20, -14, 15, -36, 26, -7, 21, 2, -45, 35, 11, -3, 2, -48, 21,
                29, -6, -36, 19, 11, 10, -35, 38, -4, -6, -29, 50, 6, -23, 22, -17, 6, 1, 14, 1, 4, 18, -71, 42, -4, 4,
                -35, 40, -5, 4, -35, 41, -6, 0, -33, 44, -29, 18, 39, -25, -5, 19, -53, 48, -30, 15, 16, 0, -35, 22, 18,
                -30, -13, 20, 22, 14, -15, -25, 42, -3, -33, 35, -41, 15, -10, 20, -27, 38, 11, 2, -36, 8, -8, 2, 5, 5,
                30, 15, -63, 46, -32, 32, -39, 21, 15, 18, 1, 3, -17, 11, -45, 52, -12, -7, 16, 0, -35, 22, 18, -30,
                -13, 20, 22, 14, -15, 13, 4, 1, -14, 17, -2, -34, 1, 35, -10, 16, -2, 2, 1, 3, -15, -29, 45, -35, 1, 35,
                4, 2, -13, -20, -10, -8, 56, -17, 1, 4, -6, -20, 44, 14, -19, 19, -2, -19, -40, 18, -10, -4, 70, -54,
                20, 15, -18, 3, 7, 17, -12, -21, 54, -53, -9, 58, -54, -5, 14, 32, -2, -47, 47, 9, -8, -43, 39, 18, -17,
                15, -4, -36, 12, 1, 49, -33, -16, 15, 39, -66, 70, -61, 38, 8, -40, 40, -39, 28, 17, 15, -45, -18, 22,
                -12, 32, -4, -24, 38, 16, -39, -8, 9, -15, 5, 5, -11, 47, -9, -29, -7, 24, 26, 19, -15, -41, 30, 7, 7,
                -39, 8, 52, -19, -2, 1, -45, 11, 57, -16, -48, 3, 73, -39, 40, -59, 40, -8, -32, 15, 48, -2, -2, -21, 0,
                -22, 35, 1, -2, 6, -5, 9, -24, -9, 19, -36, 73, -50, -11, 32, 31, -70, 68, -26, 8, 0, -42, 64, -65, 10,
                36, -42, 30, 17, -9, -31, 16, 25, 22, 2, -66, 75, 2, -21, -39, -8, 51, 17, -22, 25, -2, -57, 27, -25,
                42, 7, -3, -9, 24, -44, 22, -16, 42, -15, 1, -14, 14, 7, -31, -21, 15, 7, 21, -34, 47, 22, -59, 23, 16,
                -5, 3, -32, 21, 48, -22, -16, 37, -18, 2, -32, -21, 73, -56, 0, 37, -3, -25, 50, -13, 9, 5, -36, 10, 25,
                -59, -1, 38, -34, 7, 64, 6, -27, 24, -58, -14, 24, -4, 38, -38, 7, 3, 22, -12, -29, 21, -14, 41, 11,
                -21, -30, 4, -6, 8, 4, 61, -46, 22, -23, -5, -4, 59, -29, 2, 34, -17, -45, 61, -45, 19, -17, 15, -17,
                27, 3, 23, -10, 16, -54, 19, 15, -1, -30, -2, 0, 62, -36, 10, 11, 2, 20, -53, 29, 6, -9, 3, 2, 0, -22,
                34, -40, 29, -3, 16, 19, -70, 25, -12, 0, 38, 3, -4, -25, 27, -3, -30, 33, -18, 18, 35, -3, -28, 6, -41,
                8, 36, -34, 28, -15, -8, 14, 47, -51, 35, -45, 4, -8, 68, 6, -61, 15, 11, -29, 9, 45, -44, 12, 33, 3,
                -53, 51, 5, 1, -18, 20, -12, 13, -36, -3, -5, 10, -2, 3, 35, 15, -61, 72, -17, 2, -15, -3, 16, 6, 1,
                -13, 13, 3, -15, 13, 5, -51, 11, 3, 5, 14, 17, 25, -72, 4, 63, -24, -20, 15, 16, -47, 69, -15, -19, 36,
                -23, -11, 24, 20, -51, 32, -43, 47, 13, -25, -31, 46, -53, 8, 66, -33, 8, 8, -45, 20, -20, 2, 70, -25,
                -24, -8, 62, -49, -1, 45, -55, 5, 41, 18, -49, 23, -42, 41, -6, 2, 8, -32, 15, 44, 9, -36, -3, -30, 74,
                -22, -18, -11, 27, -37, 67, -68, 5, 42, 21, -63, 18, 42, -55, 4, 62, -63, 38, -32, -7, 3, 50, -18, 43,
                -70, 12, 31, 5, -27, -12, 4, 52, -48, 7, 49, 1, -50, 38, 18, -22, -36, 11, -13, 70, -33, -23, 19, 30,
                -48, -11, 61, 6, -32, 19, -32, 32, -29, -24, 12, 9, -6, 42, -15, -24, 23, 42, -54, -4, -11, 45, 4, -9,
                -38, 73, -64, 46, -49, 3, 16, -15, 18, 16, 9, 13, -37, 20, -16, -6, 5, 1, 49, -8, -48, 42, -32, -7, 33,
                15, -44, 14, 35, -49, 6, 30, -25, 9, -8, 27, 16, -38, 58, -19, -48, 54, -1, -32, -9, 8, 51, -26, -15,
                46, -12, -31, 17, -27, -2, 29, 6, -24, 63, -72, 43, -31, -1, 54, 4, -63, 28, -20, 36, -39, 4, 7, 17,
                -28, 38, 13, -43, 44, -33, 23, -14, 50, -49, -5, -16, 4, 23, 21, -9, 14, -31, 41, 10, -29, 23, -6, -44,
                32, 34, -58, 46, -47, 65, -48, 1, 45, -23, -28, 11, 34, 10, 4, -19, -4, -29, 6, 48, 8, -19, -14, 13,
                -38, 28, -23, -8, 17, 60, 1, -25, -4, 2, -7, 32, -68, 30, -9, 17, 20, -42, 38, -16, 36, -15, 15, -51,
                23, -19, 58, -55, 56, -57, 57, -49, -4, 4, -15, 11, 12, -22, 53, -9, 8, 16, -15, 3, 29, -44, -10, 23,
                -39, 71, -28, -10, 20, -35, 6, 23, -4, 7, -13, -14, 58, -41, 20, -10, -35, 3, 48, -10, -17, -9, 36, -14,
                21, -39, -8, 67, -60, 47, -11, -2, -37, 51, 5, -2, -19, 7, -25, 10, 49, -29, -35, 20, 12, 31, -47, 9,
                11, 2, -32, 31, 2, -18, 43, 1, 1, -4, -15, 18, -14, 0, -13, 47, -11, 1, 1, 1, 1, 1, 1, 0, -19, -16, -13,
                40, -5, 20, 13, -11, 1, 1, -2, -30, 32, 2, 1, 3, 16, -68, 1, 17, 1, 30, -10, 21, -37, -3, 43, 13, -51,
                -11, 40, -40, 38, -39, 23, 1, -19, 10, -7, 52, -12, -7, 16, 0, -35, 22, 18, -30, -13, 20, 22, 14, -15,
                13, 0, 5, -14, 17, -53, 19, 34, 0, -6, 0, 13, -41, 37, 7, 17, -35, 17, 4, -37, 28, 11, -17, -22, 24,
                -34, 53, -53, 58, -12, 13, -36, 26, -7, 21, 2, -33, 23, 12, -40, 59, -68, 20, 50, -27, -39, 19, -21, 54,
                -12, 6, 13, 10, -14, 7, 17, -35, 17, 3, -35, -15, 47, -15, 3, 6, 33, -46, 11, 18, 23, -49, 48, -21, -46,
                48, -32, 42, -37, 38, -36, 26, -7, 21, 2, -11, 1, 7, -16, 7, -25, 10, 49, -29, -35, 20, 12, 31, -47, 9,
                10, 23, -37, 4, 19, 31, -50, 15, 19, -17, -21, 24, 2, 7, -35, 20, -5, 53, -52, 9, 49, 3, -71, 48, -10,
                20, -36, 37, -36, -3, -5, 10, -2, 3, 35, 15, -61, 72, -17, 0, -13, 13, -17, 19, -39, 40, -36, 10, 12,
                -20, -8, 37, 11, 2, -36, 8, -8, 2, 5, 5, 30, 15, -63, 46, -32, 32, -39, 21, 15, 20, -35, 32, -48, 72,
                -71, 43, -27, 42, 16, -26, 10, -4, -46, 44, -6, 8, -43, 44, 11, -21, -6, 28, -48, 72, -71, 43, -43, 58,
                16, -26, 10, -4, -46, 44, -6, 8, -43, 44, 11, -21, -6, 21, 6, -30, -16, 54, -54, 58, -8, 9, -36, 26, -7,
                21, 2, -23, 6, 20, -42, 35, -11, 10, -3, 26, -62, 52, -12, -7, 22, -17, 6, 1, 10, 5, 4, -24, 13, -19,
                48, -26, -27, 9, 48, -47, -20, 52, -14, 20, -14, 15, -36, 26, -7, 21, 2, -45, 35, 11, -3, 2, -36, 8, -8,
                2, 5, 5, 30, 15, -63, 45, -5, 11, -45, 47, 9, -23, 22, -17, 6, 1, 14, 1, 3, -41, 61, -41, 3, 11, 31,
                -27, -32, 61, -68, 30, -19, 2, -10, 31, 2, -18, -9, 29, 3, 6, 33, -46, 11, 18, 23, -49, 48, -21, -43,
                29, 40, -6, -58, 40, -5, 15, -49, 48, -46, 31, 16, 0, -35, 22, 18, -30, -13, 20, 22, 14, -15, -25, 42,
                -3, -33, 31, -29, 15, 20, 23, -62, 15, -8, 42, -37, 15, 19, -17, -21, 24, 2, 7, -35, 20, -5, 53, -52, 9,
                49, 3, -70, 17, 1, 35, -35, 29, 13, 18, -22, 5, -15, -29, 43, -11, 11, -24, 48, -16, -12, 13, 4, 2, -15,
                -3, 21, 1, 14, -20, 8, -1, -50, 55, -53, 17, 1, 35, -5, 11, -45, 39, 8, 2, -15, 15, 25, -29, -43, 5, 36,
                6, -12, -14, 20, 1, 0, -38, 35, 12, -43, 32, 36, -59, 43, -33, 35, -10, 16, -31, -5, 4, 48, -49, 33, 20,
                -53, 33, 6, -8, -37, 71, -32, -25, -6, 37, 11, 24, -19, -1, -41, 33, -6, 0, 41, -18, -19, -25, 44, 18,
                -67, 73, -67, 43, -8, -21, -3, 56, -58, 29, 16, -42, 11, 29, 20, -32, -30, 16, 33, -6, -23, 50, 5, 2,
                -33, 30, -56, 61, -22, -4, 27, -52, 56, -36, -23, 45, -10, 24, -43, 54, -39, 42, -66, 11, 15, 44, -34,
                40, -45, 13, -7, 30, -8, -7, 25, -20, -1, -3, 7, 22, -36, 13, 5, 5, -30, 0, 48, -66, 48, -17, 14, -42,
                10, 35, -5, 40, -29, -41, 8, 39, 14, -54, 14, -2, 33, -35, -2, 40, -15, -15, 30, 26, -60, 43, 13, 8,
                -64, 1, 64, -47, 15, -36, 69, -56, 2, -11, 70, -20, 21, -13, 19, -40, 39, -63, 30, 31, 4, -49, -1, -7,
                14, -16, -3, 4, 73, -63, -5, 3, 40, -42, 49, 6, 10, -50, -11, 13, 25, 8, -34, -7, 46, -14, 24, -47, 47,
                -33, -16, 78, -37, -31, 64, -50, 18, 15, -7, 25, -14, 18, -52, 56, -3, -55, 35, 29, -50, 31, 22, -21, 3,
                -20, 17, -28, -19, 10, 17, 51, -22, 23, -60, 0, -10, 22, 21, -23, 3, 56, -18, -36, 31, -16, -17, 41, 18,
                -14, -10, -19, 27, 25, -7, 0, -25, 27, -18, 20, -19, 9, -33, -19, 58, -43, 36, -31, 53, -34, 35, -32,
                -14, -9, 6, 25, -24, 7, 47, -16, 27, -2, -4, -61, 20, 26, 1, -8, -30, 37, -20, 45, -18, 32, -8, -59, 32,
                11, -32, -12, 75, -21, -33, -5, 56, -37, -32, 38, 2, 37, -3, -36, 36, 11, -69, 14, 22, 26, -45, 21, 12,
                -3, -29, 30, 8, -37, 2, 3, 34, 22, -34, -30, 46, -29, 0, -8, 9, -20, 38, -36, 18, 32, -39, 50, -37, 27,
                12, 2, 1, -3, -49, 52, -12, -7, 16, 0, -35, 22, 18, -30, -13, 20, 22, 14, -15, 13, 0, 5, -14, 17, -2,
                -34, 1, 35, 4, 2, -10, -11, -11, -17, 29, 11, 3, -24, 51, -12, -23, 16, -1, 7, -42, 5, 5, 4, -18, 37, 0,
                -9, 25, -46, 20, 48, 8, -30, -24, 5, 13, -34, 11, 31, 8, -9, -11, 15, -17, -2, -5, 41, 21, -35, -17, 35,
                -2, -36, 46, 1, -12, 2, 28, -53, -15, 33, 10, 24, -56, 34, 13, -10, 32, -30, -20, 1, 51, -48, -5, 50,
                -9, 19, 2, -52, -8, 29, 39, -31, -7, 18, -35, -9, 23, 2, -32, 75, -18, -35, -3, 29, 13, -47, 28, -17,
                29, 5, -15, -16, 28, -19, 32, 5, 15, -46, 16, -21, 4, 16, -18, 24, -3, 38, -64, 10, -10, 1, 29, 20, -18,
                -24, 14, 23, 1, 1, -7, 32, -22, -6, -15, 31, 30, -76, 66, -22, 24, 8, -37, -11, 49, -56, -13, 42, 9,
                -48, 75, -52, 34, 16, -57, 2, 37, -28, 18, -31, 12, -10, 12, 56, -35, 10, 9, -44, 37, -24, 3, 46, -18,
                -41, 30, 47, -22, -53, 23, 45, -29, -5, 20, -32, 29, 20, -58, 70, -35, 1, -16, -17, 69, -30, -32, 6, 36,
                -6, 32, 2, -26, -21, 50, -31, -4, -3, -9, -14, 42, 3, 4, -47, -3, 42, -2, -33, 32, 1, 34, -13, 16, -64,
                41, -22, 50, -2, -30, 5, -33, 68, -21, 23, -72, 50, 6, -7, 8, -53, 44, -26, 5, -10, 59, -22, -26, 39,
                25, -29, 4, -33, -4, 58, -50, 15, -24, 25, 3, 1, 7, 3, 16, -31, 28, 16, -10, 13, -42, 9, -8, 19, -1, -7,
                9, 14, 0, 23, -3, -35, 22, -8, -7, 4, 14, -10, -31, 33, -18, -5, -13, 54, -21, 23, -53, 38, -23, -14,
                46, 5, -10, 37, -41, 21, 14, 10, 0, -35, 31, -49, 26, -9, 6, -31, 42, -40, 16, 24, 14, -41, 42, -45, 25,
                -28, 0, 41, 11, 14, -53, 30, -41, 53, 15, -32, -21, -9, 38, -4, 15, -39, 60, -50, 39, -9, -41, 3, 41,
                13, -31, 11, 25, -52, 53, -49, 38, 23, -19, -21, -4, -12, 31, -23, 58, -67, 21, 3, 13, 38, -30, -4, 38,
                -17, -52, 66, -30, -9, -12, 34, 17, 0, 0, 0, 0, 0, -11, 1, 5, -2, -8, -7, -11, 1, 5};
        private static int cursorState = 253;
        /**
         * MyHttpClient's own counters; createSslSocketFactory and decodeText assign these, not the
         * HPD fields of the same names, because the nested declarations shadow them.
         */
        private static int stateFlag = 0;
        private static int stateToken = 1;
    }

    /**
     * POSTs the pairs as a form body to url with a signature header. It returns the response
     * entity, or null when the network is unavailable or any exception occurs.
     */
    protected static HttpEntity postFormToUrl(List<NameValuePair> nameValuePairs, String url, Context context) {
        HttpEntity result = null;
        // With no network, nothing is built or sent and the method returns null without calling
        // CS.onError.
        if(CS.isNetworkAvailable(context)) {
            try {

                HttpPost httppost = new HttpPost(url);
                // Passes the full URL plus a separator and the URL-encoded pairs to
                // CS.onScreenView. This string is built only for that call; the request itself
                // carries the pairs in its body.
                CS.onScreenView(context, url + decodeString((byte) 107, (byte) (encodedTable[15] + 1), (byte) -encodedTable[16]) + URLEncodedUtils.format(nameValuePairs, decodeString((byte) 32, encodedTable[1], (byte) -encodedTable[16])));

                byte headerSeed = encodedTable[24];
                // The header value is the signWithHmac result over the same form-encoded string
                // shown above, then URL-encoded in the rebuilt charset, so any trailing newline
                // from Base64 becomes an escaped character in the header.
                httppost.setHeader(decodeString(headerSeed, (byte) (headerSeed - 5), encodedTable[26]), URLEncoder.encode(signWithHmac(URLEncodedUtils.format(nameValuePairs, decodeString((byte) 32, encodedTable[1], (byte) -encodedTable[16])), context), decodeString((byte) 32, encodedTable[1], (byte) -encodedTable[16])));

                // UrlEncodedFormEntity encodes the same pairs as the body; the constructor used
                // here takes no charset argument.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                BasicHttpParams params = new BasicHttpParams();
                // Both timeouts are in milliseconds: 60000 gives 60 seconds to connect and 60
                // seconds of silence allowed between reads.
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
                int timeoutSocket = 60000;
                HttpConnectionParams.setSoTimeout(params, timeoutSocket);
                // A new client is made per call, so the SSL key store is rebuilt and loaded for
                // every request.
                DefaultHttpClient client = new MyHttpClient(params);

                // Runs before the request is sent and adds one fixed header only when the request
                // does not already have it.
                client.addRequestInterceptor(new HttpRequestInterceptor() {

                    // This interceptor's own table; its decodeName reads only this array, not
                    // HPD.encodedTable.
                    private static final byte[] encodedTable = {14, 79, 74, -80, -49, -15, -17, -26, -19, 56,
                            -39, -56, -4, -27, -4, -20, -20, -8, -34, 2, -22};
                    private static int reserveCounter = 240;

                    @Override
                    public void process(HttpRequest request, HttpContext context)
                    {
                        // The check and the later addHeader use identical arguments, so they test
                        // and insert the same header name.
                        if (!request.containsHeader(decodeName((byte) 0, (byte) 0, (byte) 1).intern())) {
                            String name = decodeName((byte) 0, (byte) 0, (byte) 1).intern();
                            // The value's seeds come from slot 19 of this anonymous class's table,
                            // which shadows HPD.encodedTable inside this class.
                            byte valueSeed = (byte) (encodedTable[19] - 1);
                            request.addHeader(name, decodeName(valueSeed, valueSeed, (byte) (valueSeed - 1)).intern());
                        }
                    }

                    // Rebuilds a string from the encoded table.
                    private static String decodeName(byte indexSeed, short lengthSeed, byte valueSeed)
                    {
                        // With arguments (0, 0, 1), index starts at 4 and the result is 15 bytes;
                        // a lengthSeed of 1 would give 15 - 11 = 4 bytes.
                        int index = indexSeed * 14 + 4;
                        int value = 103 - valueSeed * 38;
                        int length = 15 - lengthSeed * 11;
                        byte[] table = encodedTable;
                        byte[] array = new byte[length];
                        int last = length - 1;
                        if (table == null) {
                            value = -index + value - 15;
                            index++;
                        }
                        int pos = 0;
                        while (true) {
                            // The first byte is the starting value. Each later byte subtracts the
                            // next delta and then 15, and the string is returned from inside the
                            // loop once the last slot is filled.
                            array[pos] = (byte) value;
                            if (pos == last) {
                                return new String(array, 0);
                            }
                            // Deltas are read from index onward, one per byte after the first, so
                            // a 15-byte result starting at index 4 uses slots 4 through 17.
                            byte delta = table[index];
                            index++;
                            value = -delta + value - 15;
                            pos++;
                        }
                    }
                });

                // Runs after the response arrives. When the Content-Encoding header lists an
                // element whose name matches the rebuilt name, ignoring case, the entity is
                // replaced by InflatingEntity so callers read decompressed bytes.
                client.addResponseInterceptor(new HttpResponseInterceptor() {

                    private static final byte[] encodedTable = {78, 51, -14, 90, -18, 18, -6};
                    private static int cursorState = 96;
                    private static int stateFlag = 0;
                    private static int stateToken = 1;

                    public void process(HttpResponse response, HttpContext context)
                    {
                        // A missing Content-Encoding header leaves the entity untouched.
                        Header contentEncoding = response.getEntity().getContentEncoding();
                        if (contentEncoding == null) {
                            return;
                        }
                        int flowSeed = stateToken + 115;
                        stateFlag = flowSeed % 128;
                        // getElements splits a header such as a comma-separated encoding list into
                        // separate elements, so each listed coding is tested on its own.
                        HeaderElement[] codecs = contentEncoding.getElements();
                        int length = codecs.length;
                        if (flowSeed % 2 == 0) {
                            stateFlag = (stateToken + 105) % 128;
                        }
                        for (int i = 0; i < length; i++) {
                            stateFlag = (stateToken + 7) % 128;
                            // equalsIgnoreCase makes the match insensitive to the case the server
                            // uses.
                            if (codecs[i].getName().equalsIgnoreCase(decodeName((short) 0, 0, 0).intern())) {
                                // The wrapper is applied once and the loop exits, so a header
                                // naming the same coding twice does not wrap the entity twice.
                                response.setEntity(new InflatingEntity(response.getEntity()));
                                return;
                            }
                            stateToken = (stateFlag + 27) % 128;
                            stateFlag = (stateToken + 105) % 128;
                        }
                    }

                    // Rebuilds a string from the encoded table; the state counters do not affect the result.
                    private static String decodeName(short indexSeed, int lengthSeed, int valueSeed) {
                        // All-zero arguments give index 4, a starting value of 103 and a 4-byte
                        // result, reading deltas from slots 4 to 6, the last three entries of this
                        // 7-entry table.
                        int index = indexSeed * 3 + 4;
                        byte[] table = encodedTable;
                        int value = valueSeed * 3 + 103;
                        int length = 4 - lengthSeed * 3;
                        byte[] array = new byte[length];
                        int last = length - 1;
                        if (table == null) {
                            stateToken = (stateFlag + 9) % 128;
                            value = -value + index + 1;
                            index++;
                            stateToken = (stateFlag + 31) % 128;
                        }
                        int pos = 0;
                        while (true) {
                            // Each byte after the first is the previous value minus the delta plus
                            // 1; the loop stops right after writing the last slot, so no delta is
                            // read past slot 6.
                            array[pos] = (byte) value;
                            if (pos == last) {
                                break;
                            }
                            pos++;
                            byte delta = table[index];
                            value = -delta + value + 1;
                            index++;
                            stateToken = (stateFlag + 31) % 128;
                        }
                        return new String(array, 0);
                    }
                });
                // execute runs the request interceptor before sending and the response interceptor
                // before returning, so the entity read below may already be an InflatingEntity.
                HttpResponse httpResponse = client.execute(httppost);

                // The entity's content is still backed by the open connection, so the caller has
                // to consume it.
                result = httpResponse.getEntity();
            } catch (SocketTimeoutException ste) {
                CS.onError(context, ste);
            } catch (ClientProtocolException e) {
                CS.onError(context, e);
            } catch (MalformedURLException e) {
                CS.onError(context, e);
            } catch (IOException e) {
                CS.onError(context, e);
            } catch (Exception e) {
                CS.onError(context, e);
                e.printStackTrace();
            }
        }
        // The result stays null on any failure, so callers must check for null rather than rely on
        // exceptions.
        return result;
    }
    /**
     * GETs url with the pairs appended as a query string and returns the response body as a
     * stream, or null when the network is unavailable or any exception is caught. Although the
     * signature declares IOException, the catches below handle it and return null instead.
     */
    public static InputStream getStream(String url, List<NameValuePair> nameValuePairs, final Context context) throws MalformedURLException, IOException
    {

        InputStream result = null;
        // With nameValuePairs null, query stays empty and url is requested unchanged.
        String query = "";
        if (CS.isNetworkAvailable(context)){
            int flowSeed = stateToken + 121;
            stateFlag = flowSeed % 128;
            try
            {
                if (nameValuePairs != null) {
                    if (flowSeed % 2 == 0) {
                        stateToken = (stateFlag + 5) % 128;
                    }
                    byte separatorSeed = (byte) (encodedTable[15] + 1);
                    // The separator between url and the encoded pairs is rebuilt with a value seed
                    // of 54, the same separator seed serving as both length and index seed.
                    String separator = decodeString((byte) 54, separatorSeed, separatorSeed);
                    byte charsetValueSeed = (byte) (encodedTable[16] - 1);
                    byte charsetSeed = encodedTable[1];
                    // The separator is always prepended, so a url that already carries a query
                    // string gets a second separator before these pairs.
                    query = (separator
                            + URLEncodedUtils.format(nameValuePairs, decodeString(charsetValueSeed, charsetSeed, charsetSeed)));
                }
                // The same url + query string is used both for the request and for the
                // CS.onScreenView call, so both show exactly what is sent.
                HttpGet httpGet = new HttpGet(url + query);
                CS.onScreenView(context, url + query);

                BasicHttpParams params = new BasicHttpParams();
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
                int timeoutSocket = 60000;
                HttpConnectionParams.setSoTimeout(params, timeoutSocket);
                DefaultHttpClient client = new MyHttpClient(params);

                // Same role as the POST request interceptor: add one fixed header only when the
                // request lacks it.
                client.addRequestInterceptor(new HttpRequestInterceptor() {

                    private static int stateSeed = 0;
                    private static int stateIndex = 1;
                    // Only the first four entries differ from the POST interceptor's table, and
                    // this decodeName starts its reads at slot 4, so the shared deltas from slot 4
                    // onward drive both.
                    private static final byte[] encodedTable = {45, -70, -68, 26, -49, -15, -17, -26, -19, 56, -39, -56, -4, -27, -4, -20, -20, -8, -34, 2, -22};
                    private static int reserveCounter = 112;


                    @Override
                    public void process(HttpRequest request, HttpContext context)
                    {
                        // The early return leaves any header a caller set unchanged.
                        if (request.containsHeader(decodeName((byte) 0, (byte) 0, (byte) 1).intern())) {
                            return;
                        }
                        String name = decodeName((byte) 0, (byte) 0, (byte) 1).intern();
                        byte valueSeed = (byte) (encodedTable[19] - 1);
                        request.addHeader(name, decodeName(valueSeed, valueSeed, (byte) (valueSeed - 1)).intern());
                    }

                    // Rebuilds a string from the encoded table; the state counters do not affect the result.
                    private static String decodeName(int valueSeed, int lengthSeed, byte indexSeed)
                    {
                        // pos starts at -1 and is incremented at the top of each pass, so the
                        // first pass writes slot 0.
                        int pos = -1;
                        int length = 15 - lengthSeed * 11;
                        // With indexSeed 1, index starts at 3 but is incremented before the first
                        // read, so the first delta comes from slot 4.
                        int index = 17 - indexSeed * 14;
                        byte[] table = encodedTable;
                        // valueSeed 0 gives a starting value of 65; the formula differs from the
                        // POST interceptor's, yet arguments (0, 0, 1) yield the same starting
                        // value, length and first slot there.
                        int value = valueSeed * 38 + 65;
                        byte[] array = new byte[length];
                        int last = length - 1;
                        if (table == null) {
                            stateSeed = (stateIndex + 13) % 128;
                            value = -index + last - 15;
                        }
                        for (; ; )
                        {
                            pos++;
                            array[pos] = (byte) value;
                            index++;
                            if (pos == last)
                                return new String(array, 0);
                            // Next value is the previous minus the delta minus 15, read one slot
                            // past the last one used.
                            value = -table[index] + value - 15;
                        }
                    }
                });

                // Wraps the entity in InflatingEntity when a Content-Encoding element matches the
                // rebuilt name, ignoring case, and leaves it alone otherwise.
                client.addResponseInterceptor(new HttpResponseInterceptor() {

                    // Of these seven entries, this decodeName reads only slots 4 to 6 for the
                    // 4-byte name.
                    private static final byte[] encodedTable = {
                            115, 110, -14, 108, -18, 18, -6};
                    private static int cursorState = 231;
                    private static int stateFlag = 0;
                    private static int stateToken = 1;

                    public void process(HttpResponse response, HttpContext context)
                    {
                        Header contentEncoding = response.getEntity().getContentEncoding();
                        if (contentEncoding == null) {
                            return;
                        }
                        stateFlag = (stateToken + 97) % 128;
                        HeaderElement[] codecs = contentEncoding.getElements();
                        int length = codecs.length;
                        for (int i = 0; i < length; i++) {
                            // All-zero arguments give a 4-byte name starting at value 103 and
                            // index 4.
                            if (codecs[i].getName().equalsIgnoreCase(decodeName((short) 0, (short) 0, 0).intern())) {
                                // getStream later reads getContent from this wrapper, so the
                                // caller receives decompressed bytes.
                                response.setEntity(new InflatingEntity(response.getEntity()));
                                return;
                            }
                            stateToken = (stateFlag + 7) % 128;
                        }
                    }

                   // Rebuilds a string from the encoded table; the state counters do not affect the result.
                   private static String decodeName(short lengthSeed, short indexSeed, int valueSeed)
                    {
                        // A lengthSeed of 1 would give 6 bytes and read past this 7-entry table,
                        // so callers pass 0 here.
                        int index = 4 - indexSeed * 4;
                        int length = lengthSeed * 2 + 4;
                        byte[] table = encodedTable;
                        int value = valueSeed * 3 + 103;
                        byte[] array = new byte[length];
                        int last = length - 1;
                        if (table == null) {
                            stateFlag = (stateToken + 85) % 128;
                            value = -index + value + 1;
                            index++;
                        }
                        int pos = 0;
                        do
                        {
                            // The value is written first and the exit checked next, so the delta
                            // for a slot is read only when another slot follows.
                            array[pos] = (byte) value;
                            if (pos == last)
                                break;
                            byte delta = table[index];
                            pos++;
                            value = -delta + value + 1;
                            index++;
                        } while (true);
                        return new String(array, 0);
                    }
                });
                // Interceptors run inside execute; their header and decompression effects are in
                // place by the time the content is read below.
                HttpResponse httpResponse = client.execute(httpGet);

                // The returned stream reads from the live connection, so the caller must read and
                // close it; after an interceptor swap it is a GZIPInputStream over the raw body.
                result = httpResponse.getEntity().getContent();
                return result;
            } catch (SocketTimeoutException ste) {
                CS.onError(context, ste);
            } catch (ClientProtocolException e) {
                CS.onError(context, e);
            } catch (MalformedURLException e) {
                CS.onError(context, e);
            } catch (IOException e) {
                CS.onError(context, e);
            } catch (Exception e){
                CS.onError(context, e);
                e.printStackTrace();
            }
        }
        // Reached only after an exception or when the network is unavailable; in both cases the
        // result is still null.
        return result;
    }

    /**
     * Same flow as postFormToUrl, but the target is the trimmed host string from SP.getHost. It
     * returns the response entity, or null on any failure or when offline.
     */
    public static HttpEntity postForm(List<NameValuePair> nameValuePairs, Context context) {
        HttpEntity result = null;
        if(CS.isNetworkAvailable(context)) {
            try {

                // trim() strips surrounding whitespace from the stored host, so stray spaces do
                // not reach the HttpPost constructor.
                String host = SP.getHost(context).trim();
                HttpPost httppost = new HttpPost(host);
                CS.onScreenView(context, host + decodeString((byte) 107, (byte) (encodedTable[15] + 1), (byte) -encodedTable[16]) + URLEncodedUtils.format(nameValuePairs, decodeString((byte) 32, encodedTable[1], (byte) -encodedTable[16])));

                byte headerSeed = encodedTable[24];
                // The header name and the URL-encoded HMAC value are built exactly as in
                // postFormToUrl, so both POST paths sign the same way.
                httppost.setHeader(decodeString(headerSeed, (byte) (headerSeed - 5), encodedTable[26]), URLEncoder.encode(signWithHmac(URLEncodedUtils.format(nameValuePairs, decodeString((byte) 32, encodedTable[1], (byte) -encodedTable[16])), context), decodeString((byte) 32, encodedTable[1], (byte) -encodedTable[16])));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                BasicHttpParams params = new BasicHttpParams();
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
                int timeoutSocket = 60000;
                HttpConnectionParams.setSoTimeout(params, timeoutSocket);
                DefaultHttpClient client = new MyHttpClient(params);

                client.addRequestInterceptor(new HttpRequestInterceptor() {

                    private static int stateSeed = 0;
                    private static int stateIndex = 1;
                    private static final byte[] encodedTable = {76, -85, -87, 13, -49, -15, -17, -26, -19, 56,
                            -39, -56, -4, -27, -4, -20, -20, -8, -34, 2, -22};
                    private static int reserveCounter = 206;


                    @Override
                    public void process(HttpRequest request, HttpContext context) {
                        // Here the table-derived seed set rebuilds the header name and the zero
                        // seeds rebuild its value, the reverse of the other request interceptors.
                        byte nameSeed = (byte) (encodedTable[19] - 1);
                        // containsHeader and addHeader receive the same name arguments, so the
                        // header is added only when absent.
                        if (request.containsHeader(decodeName(nameSeed, nameSeed, (byte) (nameSeed - 1)).intern())) {
                            return;
                        }
                        String name = decodeName(nameSeed, nameSeed, (byte) (nameSeed - 1)).intern();
                        byte valueSeed = 0;
                        // valueSeed 0 with indexSeed 1 gives value 103, index 18 and a 4-byte
                        // value, reading deltas from slots 18 to 20, the last three entries.
                        request.addHeader(name, decodeName(valueSeed, valueSeed, (byte) (valueSeed + 1)).intern());
                    }

                    // Rebuilds a string from the encoded table; the state counters do not affect the result.
                    private static String decodeName(byte lengthSeed, short valueSeed, byte indexSeed){
                        // The length is 11 times lengthSeed plus 4, so a seed of 0 gives 4 bytes,
                        // and this table's 21 entries bound which seeds can be used.
                        int value = 103 - valueSeed * 38;
                        byte[] table = encodedTable;
                        int index = indexSeed * 14 + 4;
                        int length = lengthSeed * 11 + 4;
                        byte[] array = new byte[length];
                        int last = length - 1;
                        if (table == null) {
                            stateSeed = (stateIndex + 97) % 128;
                            value = -value + index - 15;
                            index++;
                        }
                        int pos = 0;
                        do {
                            array[pos] = (byte) value;
                            if (pos == last) {
                                break;
                            }
                            pos += 1;
                            byte delta = table[index];
                            stateSeed = (stateIndex + 125) % 128;
                            // Same step as the POST interceptor: the previous value minus the
                            // delta minus 15, one delta per byte after the first.
                            value = -delta + value - 15;
                            index += 1;

                        } while (true);
                        return new String(array, 0);
                    }
                });

                // Replaces the entity with InflatingEntity on the first Content-Encoding element
                // whose name matches the rebuilt one, ignoring case.
                client.addResponseInterceptor(new HttpResponseInterceptor() {

                    private static final byte[] encodedTable = {
                            85, 77, -81, 117, 18, -18, 6};
                    private static int cursorState = 118;
                    private static int stateFlag = 0;
                    private static int stateToken = 1;

                    @Override
                    public void process(final HttpResponse response, final HttpContext context) {
                        // As in the other response interceptors, a missing Content-Encoding header
                        // means the body is passed through as-is.
                        Header contentEncoding = response.getEntity().getContentEncoding();
                        if (contentEncoding == null) {
                            return;
                        }
                        HeaderElement[] codecs = contentEncoding.getElements();
                        for (HeaderElement codec : codecs) {
                            // All-zero arguments give index 3, which is incremented before the
                            // first read; the result is 4 bytes starting from value 103.
                            if (codec.getName().equalsIgnoreCase(decodeName(0, 0, (short) 0).intern())) {
                                response.setEntity(new InflatingEntity(response.getEntity()));
                                return;
                            }
                            int flowSeed = stateToken + 81;
                            stateFlag = flowSeed % 128;
                            if (flowSeed % 2 == 0) {
                                stateFlag = (stateToken + 77) % 128;
                            }
                        }
                    }
                    // Rebuilds a string from the encoded table; the state counters do not affect the result.
                    private static String decodeName(int valueSeed, int lengthSeed, short indexSeed)
                    {
                        // The index starts one below the first slot read because the loop
                        // increments it before each read, so the deltas come from slots 4 to 6.
                        int index = 3 - indexSeed * 4;
                        int length = lengthSeed * 3 + 4;
                        int value = valueSeed * 4 + 103;
                        byte[] table = encodedTable;
                        byte[] array = new byte[length];
                        int last = length - 1;
                        if (table == null)
                        {
                            value = last + value + 1;
                            stateFlag = (stateToken + 31) % 128;
                        }
                        int pos = 0;
                        do
                        {
                            array[pos] = (byte) value;
                            index++;
                            if (pos == last)
                            {
                                break;
                            }
                            byte delta = table[index];
                            pos++;
                            // Unlike the other decoders, this one adds the delta instead of
                            // subtracting it. The signs of this table's last three entries are
                            // reversed to match, so flipping the operator alone would change the
                            // result.
                            value = delta + value + 1;
                            stateFlag = (stateToken + 31) % 128;
                        } while (true);
                        return new String(array, 0);
                    }
                });
                HttpResponse httpResponse = client.execute(httppost);

                result = httpResponse.getEntity();

            } catch (SocketTimeoutException ste) {
                CS.onError(context, ste);
            } catch (ClientProtocolException e) {
                CS.onError(context, e);
            } catch (MalformedURLException e) {
                CS.onError(context, e);
            } catch (IOException e) {
                CS.onError(context, e);
            } catch (Exception e) {
                CS.onError(context, e);
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Presents a compressed body as its decompressed bytes; every other entity method is delegated
     * to the wrapped entity by HttpEntityWrapper.
     */
    public static class InflatingEntity extends HttpEntityWrapper {

        public InflatingEntity(HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            // Each call wraps a fresh GZIPInputStream around the wrapped content. The GZIP header
            // is read on construction, so an invalid body throws IOException here rather than on
            // the first read.
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // The decompressed size is not known in advance, so -1 reports an unknown length
            // instead of the compressed length of the wrapped entity.
            return -1;
        }

    }


    /**
     * Computes a MAC over data and returns it Base64-encoded. It returns the empty string when the
     * algorithm lookup, the key bytes or the initialization fail.
     */
    private static String signWithHmac(String data, Context context) {
        String result = "";
        // The key is the stored app id, a rebuilt separator and the stored app key joined in that
        // order, so changing either stored value changes every signature.
        String secretkey = CS.getStoredAppId(context) + decodeString((byte) 72, (byte) (encodedTable[15] + 1), encodedTable[1])
                + CS.getStoredAppKey(context);
        byte algorithmSeed = 45;
        try {
            byte algorithmLengthSeed = (byte) (encodedTable[16] - 1);
            // The MAC algorithm name is rebuilt with a length seed derived from slot 16 and an
            // index seed that sets the low three bits of that seed.
            Mac mac = Mac.getInstance(decodeString(algorithmSeed, algorithmLengthSeed, (byte) (algorithmLengthSeed | 7)));
            // The key string is converted to bytes in the rebuilt charset, the same one used to
            // format the pairs; an unsupported name throws and yields the empty result.
            SecretKeySpec secret = new SecretKeySpec(secretkey.getBytes(decodeString((byte) 32, encodedTable[1], (byte) -encodedTable[16])),
                    mac.getAlgorithm());
            mac.init(secret);
            // data.getBytes() with no argument uses the platform default charset, which on Android
            // is UTF-8.
            byte[] digest = mac.doFinal(data.getBytes());

            // Base64.DEFAULT wraps lines and ends with a newline. That newline is part of the value
            // and is URL-encoded into the header.
            result = Base64.encodeToString(digest, Base64.DEFAULT);

        }
        catch (Exception e) {
            // Any failure returns the empty string, which the caller still URL-encodes and sends
            // as the header value.
            return result;
        }
        stateToken = (stateFlag + 1) % 128;
        return result;
    }

    // Rebuilds a string from the encoded table; the state counters do not affect the result.
    private static String decodeString(byte valueSeed, byte lengthSeed, byte indexSeed)
    {
        byte[] table = HPD.encodedTable;
        // The index is incremented before each read, so the first delta comes from slot indexSeed
        // + 5; an index seed of 1 reads from slot 6 onward.
        int index = indexSeed + 4;
        int value = 117 - valueSeed;
        // The length is 8 minus lengthSeed, so lengthSeed must be below 8: a seed of 3 gives 5
        // bytes and reads 4 deltas, a seed of 8 gives an empty array whose first write throws, and
        // a negative seed gives a longer string.
        int length = 8 - lengthSeed;
        byte[] array = new byte[length];
        int last = length - 1;
        if (table == null) {
            stateToken = (stateFlag + 83) % 128;
            value = -index + last - 10;
            stateFlag = (stateToken + 101) % 128;
        }
        int pos = 0;
        do
        {
            // Each byte after the first is the previous value minus the delta minus 10; the (byte)
            // cast wraps values outside the signed byte range.
            array[pos] = (byte) value;
            if (pos == last)
            {
                break;
            }
            pos++;
            index++;
            byte delta = table[index];
            stateToken = (stateFlag + 45) % 128;
            value = -delta + value - 10;
            stateFlag = (stateToken + 101) % 128;
        } while (true);
        // The chars are the unsigned byte values 0..255, because the high byte passed is 0.
        // intern() returns one shared instance per distinct string, so equal results compare
        // identical with ==.
        return new String(array, 0).intern();

    }

}
