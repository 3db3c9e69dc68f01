/*
 * Tests account setup on the singleton client. settingsWithConfigString decrypts a config with a
 * key and iv, settingsWithUserid takes the fields as given, settingsWithAppId switches to a child
 * account, and addMultiCount keeps extra accounts by uid. Within a test, each settings call
 * replaces what the one before it set. The checks read back the user id and tokens, and the SHA-1
 * sign that is built from the account's secret.
 */
package com.easefun.polyvsdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.easefun.polyvsdk.TestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Initialising the client with an account, through the native stand-in's account checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientSettingsTest {
    /**
     * getInstance returns one shared client, so every test works on the same object.
     */
    private final PolyvSDKClient client = PolyvSDKClient.getInstance();

    @Test
    public void configStringGivesTheAccount() {
        assertTrue(client.settingsWithConfigString(CONFIG, AES_KEY, IV));
        assertEquals(USER_ID, client.getUserId());
        assertEquals(READ_TOKEN, client.getReadtoken());
        assertEquals(WRITE_TOKEN, client.getWritetoken());
        assertFalse(client.isChildAccount());
        // Index 1 picks the second comma-separated field of the decrypted config,
        // "uid,secret,read,write", which is the secret.
        assertEquals(SECRET, client.getConfigDataString(CONFIG, AES_KEY, IV, 1));
        // signatures are keyed with the account's secret
        assertEquals(PolyvSDKClient.getSHA1("a=1" + SECRET), client.getSignForAccount("a=1"));
    }

    @Test
    public void configStringIsRefusedUnlessItDecryptsToAnAccount() {
        assertFalse(client.settingsWithConfigString(CONFIG, "0000000000000000", IV));
        // a wrong iv garbles the first block: the secret then starts with a control character
        assertFalse(client.settingsWithConfigString(CONFIG, AES_KEY, "fedcba98765A3210"));
        // After the refused configs the client holds no account: the user id and the sign both
        // come back empty.
        assertEquals("", client.getUserId());
        assertEquals("", client.getSignForAccount("a=1"));
        // A config with only two fields is refused.
        assertFalse(client.settingsWithConfigString(config("a1b2c3d4e5,secret", AES_KEY, IV), AES_KEY, IV));
        // This config has four fields and differs from a good one only in its user id "short", so
        // the form of the id is checked too.
        assertFalse(client.settingsWithConfigString(config("short,secret,r,w", AES_KEY, IV), AES_KEY, IV));
        // An empty config and an empty iv are each refused outright.
        assertFalse(client.settingsWithConfigString("", AES_KEY, IV));
        assertFalse(client.settingsWithConfigString(CONFIG, AES_KEY, ""));
    }

    @Test
    public void userIdAndTokensAreTakenAsGiven() {
        assertTrue(client.settingsWithUserid(USER_ID, SECRET, READ_TOKEN, WRITE_TOKEN));
        assertEquals(USER_ID, client.getUserId());
        assertEquals(WRITE_TOKEN, client.getWritetoken());
        // An empty secret makes settingsWithUserid return false even when the user id and tokens
        // are valid.
        assertFalse(client.settingsWithUserid(USER_ID, "", READ_TOKEN, WRITE_TOKEN));
    }

    @Test
    public void childAccountSignsWithTheTokenSign() {
        assertTrue(client.settingsWithAppId("app-01", SECRET, USER_ID));
        assertTrue(client.isChildAccount());
        assertEquals("app-01", client.getChildAppId());
        assertEquals("app-01", PolyvSDKUtil.checkOrGetChildAppIdParam());
        assertEquals("https://x/y?a=1&appId=app-01", PolyvSDKUtil.checkOrAppendChildAppId("https://x/y?a=1"));
        // A child account puts the secret on both sides of the params, where the main account only
        // appends it.
        assertEquals(PolyvSDKClient.getSHA1(SECRET + "a=1" + SECRET), client.getSignForAccount("a=1"));

        // The refused call also clears the child state, so isChildAccount turns false and the app
        // id is no longer appended to URLs.
        assertFalse(client.settingsWithAppId("app-01", SECRET, "not a user"));
        assertFalse(client.isChildAccount());
        assertEquals("https://x/y", PolyvSDKUtil.checkOrAppendChildAppId("https://x/y"));
    }

    @Test
    public void secondAccountIsKeptByUid() {
        String other = config("f6e5d4c3b2,othersecret,r2,w2", AES_KEY, IV);
        // The first call for a uid is kept. The second call, with another config, key and iv,
        // changes nothing, so the lookups below return the first values.
        client.addMultiCount("f6e5d4c3b2", other, AES_KEY, IV);
        client.addMultiCount("f6e5d4c3b2", CONFIG, "ignored", "ignored");
        assertEquals(other, client.getConfig("f6e5d4c3b2"));
        assertEquals(AES_KEY, client.getAesKey("f6e5d4c3b2"));
        assertEquals(IV, client.getIv("f6e5d4c3b2"));
        // A uid that was never added gives null.
        assertNull(client.getConfig("0000000000"));
        // Signs with the secret decrypted from the given config, without switching the client's
        // current account.
        assertEquals(PolyvSDKClient.getSHA1("a=1othersecret"),
                client.getSignWithConfigForAccount("a=1", other, AES_KEY, IV));
    }
}
