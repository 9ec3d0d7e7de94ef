/*
 * Base class for Robolectric tests that run the app against a stub API server on the local host.
 * Before each test it installs an in-memory keystore provider, starts a new StubApiServer, and
 * points the app's stored API domain at it; after each test it stops the server and removes the
 * provider. The helpers drive the app from outside: waitFor idles the main looper until a
 * condition holds, api posts form calls straight to the server, logInWithKeys and buyVoucher
 * prepare a member, and tap and nextStarted reproduce user steps.
 */
package kr.co.lanretra.terravpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;

import com.wireguard.crypto.KeyPair;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import kr.co.lanretra.terravpn.stubserver.StubApiServer;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The host's part for the tests: a fresh stub API server per test, the app pointed at it, the device's id and permissions. */
public abstract class Harness {

    protected StubApiServer server;
    protected App app;

    /** The device's Android Keystore, which the host lacks: AES keys made and held in memory under their alias. */
    public static class DeviceKeyStore extends KeyStoreSpi {
        /**
         * Static, so every keystore instance shares it and DeviceKeyGenerator writes generated
         * keys into it; startHost clears it before each test.
         */
        static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        /**
         * Only secret key entries are held, so certificate lookups return null or false.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * KeyStore needs load before use; these empty bodies let that call succeed while KEYS
         * stays the only contents.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    /**
     * Generates AES keys for the in-memory keystore. The alias comes from the KeyGenParameterSpec
     * passed to init, and each generated key is also put into KEYS under that alias, so a later
     * keystore lookup by alias finds it.
     */
    public static class DeviceKeyGenerator extends KeyGeneratorSpi {
        private String alias;
        /**
         * Only the spec-based init is supported; other init forms throw, and a spec of another
         * type fails the cast with ClassCastException.
         */
        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException(); }
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw new UnsupportedOperationException(); }
        @Override protected SecretKey engineGenerateKey() {
            // 32 random bytes give a 256-bit AES key, whatever key size the spec asked for.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Generating again under the same alias replaces the earlier key.
            DeviceKeyStore.KEYS.put(alias, key);
            return key;
        }
    }

    @Before
    public void startHost() {
        // Cleared first so keys from an earlier test in the same JVM are gone.
        DeviceKeyStore.KEYS.clear();
        // Registered under the name "AndroidKeyStore", so KeyStore.getInstance("AndroidKeyStore")
        // and KeyGenerator.getInstance("AES", "AndroidKeyStore") resolve to the classes above;
        // addProvider does nothing if a provider of that name is already installed.
        Security.addProvider(new Provider("AndroidKeyStore", "1.0", "the device's keystore") {{
            put("KeyStore.AndroidKeyStore", DeviceKeyStore.class.getName());
            put("KeyGenerator.AES", DeviceKeyGenerator.class.getName());
        }});
        // The actual port is read back with getPort afterwards rather than taken from the
        // argument.
        server = StubApiServer.start(0);
        app = (App) RuntimeEnvironment.getApplication();
        // Static, so it is reset here; otherwise the last test's status would carry over.
        App.vpnStatus = "vpn_status_disconnect";
        PrefsharedManager.setString(app, "api_domain", "http://127.0.0.1:" + server.getPort() + "/", null);
        // Fixed device id, the same value logInWithKeys sends as "uniq".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-under-test");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    @After
    public void stopHost() {
        server.stop();
        // Removed so that the next test's addProvider installs a fresh provider instead of being
        // ignored.
        Security.removeProvider("AndroidKeyStore");
    }

    /** Runs the main looper (where the app's answers land) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 10 s wall-clock deadline. Each pass idles the looper before testing the condition, so
        // results that background threads posted to the main thread have run first.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The 20 ms pause gives background work, such as HTTP calls to the stub server,
                // time to post results; on interrupt the flag is restored and polling goes on
                // until the deadline.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Reached only when the deadline passes without the condition holding.
        fail("timed out waiting for " + what);
    }

    /** A call of the test's own to the API server: key, value pairs; "token" is sent when given. */
    protected JSONObject api(String endpoint, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Reads arguments two at a time, so an odd count throws ArrayIndexOutOfBoundsException at
        // the last key. Only values are encoded, e.g. ("id", "a b") gives "id=a+b".
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + endpoint).openConnection();
        conn.setDoOutput(true);
        // Writing the body turns the request into a POST; getInputStream then throws IOException
        // on a 4xx or 5xx status, so a server error fails the test.
        conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The member as LoginAct leaves one: token, id and password, and a WireGuard key pair the server holds. */
    protected void logInWithKeys(String id, String pass) throws Exception {
        // Sends the same "uniq" that startHost set as the ANDROID_ID.
        String token = api("setMobileLogin", "id", id, "pass", pass, "uniq", "device-under-test").getString("tokenid");
        // A new key pair on every call; what gets stored below are the values the server echoes
        // back in wg.
        KeyPair keys = new KeyPair();
        JSONObject wg = api("setMobileWG", "token", token, "privatekey", keys.getPrivateKey().toBase64(),
                "publickey", keys.getPublicKey().toBase64()).getJSONObject("data");
        // Only the password is stored with setSecretString; the other values go through setString
        // below.
        PrefsharedManager.setSecretString(app, "login_pw", pass, null);
        // Flattened key, value pairs that the loop below writes in order.
        String[] kv = {"api_token", token, "login_id", id, "member_ip", wg.getString("ip"),
                "member_prikey", wg.getString("privatekey"), "member_pubkey", wg.getString("publickey")};
        for (int i = 0; i < kv.length; i += 2) PrefsharedManager.setString(app, kv[i], kv[i + 1], null);
    }

    /** Logs in as the test's own client and buys a voucher (the unpaid check stays in force otherwise). */
    protected void buyVoucher(String id, String pass, String itemIdx) throws Exception {
        // Logs in with uniq "test-buyer" rather than the device's id, and uses that token only for
        // the purchase call.
        String token = api("setMobileLogin", "id", id, "pass", pass, "uniq", "test-buyer").getString("tokenid");
        api("setMobilePaymentRegi", "token", token, "itemidx", itemIdx, "pay_type", "PAYPAL", "uniq", "test-buyer");
    }

    /** A user's tap, some seconds after the last one (screens ignore a second tap within 2 s). */
    protected static void tap(View view) {
        // Moving the clock on by 3 s first puts every tap outside the 2 s window, so two taps in a
        // row both count.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        view.performClick();
    }

    /** Waits for the next screen the activity starts and takes its intent. */
    protected static Intent nextStarted(Activity activity) {
        // Peeking leaves the intent queued, so the following getNextStartedActivity returns that
        // same intent.
        waitFor("a screen started by " + activity.getLocalClassName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
