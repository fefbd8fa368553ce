/*
 * Drives each SdCardMgr parm and query as the framework sends them, always stamped version 4.4,
 * through processXML. A test first swaps or nulls a device service on the host if it needs to,
 * then boots, then checks the reply and the state left in the add-on manager or on the card. A
 * reply that succeeds is the request with each parm-query replaced by its answer. A refusal starts
 * with a characteristic-error and carries a description. Host services must be set before boot,
 * because boot is when they are mapped for the CSP to bind.
 */
package com.symbol.mxmf.csp.sdcardmgr;

import static com.symbol.mxmf.csp.sdcardmgr.MxSdCardMgrCSPServiceTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.symbol.services.addon.AddonServiceManager;
import com.symbol.services.storage.SecureStorageStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The SdCardMgr queries and parms, sent through processXML as the framework does. */
@RunWith(RobolectricTestRunner.class)
public class SdCardMgrCharacteristicTest {
    /**
     * Tests that replace addonManager or secureStorage do it before host.boot(), which is when the
     * host maps them.
     */
    private final SdCardMgrHost host = new SdCardMgrHost();

    /**
     * 4.4 is the highest version the service accepts, so the version check never refuses these
     * requests.
     */
    private String send(String body) throws Exception {
        return host.processXML(request(" version=\"4.4\"", body));
    }

    /**
     * Only the opening tag and the description are checked, not the whole error layout, so one
     * helper serves every kind of refusal.
     */
    private static void assertRefused(String reply, String desc) {
        assertTrue(reply, reply.startsWith("<wap-provisioningdoc><characteristic-error "));
        assertTrue(reply, reply.contains("desc=\"" + desc + "\""));
    }

    private String usage() throws Exception {
        return send("<parm-query name=\"SdCardUsage\"/>");
    }

    /**
     * Leaves exactly two entries at the top of the card, the DCIM folder (with one file inside)
     * and notes.txt, so a wipe shows as the count dropping from 2 to 0.
     */
    private static File cardWithFiles() throws Exception {
        File card = Environment.getExternalStorageDirectory();
        new File(card, "DCIM").mkdirs();
        new File(card, "DCIM/photo.jpg").createNewFile();
        new File(card, "notes.txt").createNewFile();
        return card;
    }

    @Test
    public void versionQueryAnswersTheManifestVersionName() throws Exception {
        // The query name is lower-case; the reply keeps the name as sent and answers with the
        // version name 1.0.
        host.boot();
        assertEquals(request(" version=\"4.4\"", "<parm name=\"version\" value=\"1.0\"/>"),
                send("<parm-query name=\"version\"/>"));
    }

    @Test
    public void usageQueryAnswersTheAddonManagerState() throws Exception {
        host.boot();
        // 1 means usage is enabled and 2 disabled: the add-on manager starts enabled, so the query
        // answers 1, and after disableSDcardUsage it answers 2.
        assertEquals(request(" version=\"4.4\"", "<parm name=\"SdCardUsage\" value=\"1\"/>"), usage());
        host.addonManager.disableSDcardUsage();
        assertEquals(request(" version=\"4.4\"", "<parm name=\"SdCardUsage\" value=\"2\"/>"), usage());
    }

    @Test
    public void usageParmDisablesEnablesAndLeaves() throws Exception {
        host.boot();
        // A set and a query in one request: the set parm comes back as sent, and the query is
        // answered with the new state 2.
        assertEquals(request(" version=\"4.4\"", "<parm name=\"SdCardUsage\" value=\"2\"/><parm name=\"SdCardUsage\" value=\"2\"/>"),
                send("<parm name=\"SdCardUsage\" value=\"2\"/><parm-query name=\"SdCardUsage\"/>"));
        assertFalse(host.addonManager.getSDcardUsageStatus());
        send("<parm name=\"SdCardUsage\" value=\"1\"/>");
        assertTrue(host.addonManager.getSDcardUsageStatus());
        // Value 0 leaves usage as it is, so it stays enabled after the 1 before it.
        send("<parm name=\"SdCardUsage\" value=\"0\"/>");
        assertTrue(host.addonManager.getSDcardUsageStatus());
    }

    @Test
    public void usageParmRefusesWrongValuesAndDevicesWithoutACard() throws Exception {
        host.boot();
        // A refused parm ends the request: the parm after it is not set.
        assertRefused(send("<parm name=\"SdCardUsage\" value=\"5\"/><parm name=\"SdCardUsage\" value=\"2\"/>"), "Wrong value of parm");
        // An empty value gets a description of its own, separate from an out-of-range one.
        assertRefused(send("<parm name=\"SdCardUsage\" value=\"\"/>"), "Param value is null or empty");
        // Once the device name is one that the service treats as having no removable card, both
        // parms are refused whatever their value, even 0.
        ShadowBuild.setDevice("MC40");
        assertRefused(send("<parm name=\"SdCardUsage\" value=\"0\"/>"), "MC40 does not have a removeable SD card");
        assertRefused(send("<parm name=\"WipeSdCardAction\" value=\"1\"/>"), "MC40 does not have a removeable SD card");
        // None of the refusals changed usage, including the value 2 that followed the refused 5.
        assertTrue(host.addonManager.getSDcardUsageStatus());
    }

    @Test
    public void usageParmAndQueryAreRefusedWhenTheAddonManagerIsNotBound() throws Exception {
        // With a null binder, map leaves the add-on intent unmapped, so the CSP's bind never
        // connects, and both the parm and the query report the missing binding.
        host.addonManager = null;
        host.boot();
        assertRefused(send("<parm name=\"SdCardUsage\" value=\"2\"/>"), "Not bind with Mx service");
        assertRefused(usage(), "Not bind with Mx service");
    }

    @Test
    public void usageParmIsRefusedWhenTheAddonManagerFails() throws Exception {
        // The disable call reports failure, so the CSP must turn that false return into a refusal.
        host.addonManager = new AddonServiceManager() {
            @Override
            public boolean disableSDcardUsage() {
                return false;
            }
        };
        host.boot();
        assertRefused(send("<parm name=\"SdCardUsage\" value=\"2\"/>"), "Error in disabling SdCardUsage");
    }

    @Test
    public void wipeParmEmptiesTheCard() throws Exception {
        host.boot();
        File card = cardWithFiles();
        // Value 0 means no wipe, so both entries remain.
        send("<parm name=\"WipeSdCardAction\" value=\"0\"/>");
        assertEquals(2, card.list().length);
        // A wipe that succeeds comes back with the parm echoed as sent, and the card directory is
        // then empty.
        assertEquals(request(" version=\"4.4\"", "<parm name=\"WipeSdCardAction\" value=\"1\"/>"),
                send("<parm name=\"WipeSdCardAction\" value=\"1\"/>"));
        assertEquals(0, card.list().length);
    }

    @Test
    public void wipeParmIsRefusedWithoutMountedCardWithUsageOffOrWrongValue() throws Exception {
        host.boot();
        File card = cardWithFiles();
        // 2 is outside the accepted values 0 and 1.
        assertRefused(send("<parm name=\"WipeSdCardAction\" value=\"2\"/>"), "Wrong value of parm");
        // Each refusal that follows comes from one change to the device: first the card is
        // removed, then it is mounted again with usage turned off.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertRefused(send("<parm name=\"WipeSdCardAction\" value=\"1\"/>"), "No SD card is inserted for a WIPE SD card action");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.addonManager.disableSDcardUsage();
        assertRefused(send("<parm name=\"WipeSdCardAction\" value=\"1\"/>"), "SD card usage is disabled for a WIPE SD card action");
        // No refused wipe touched the card: both entries are still there.
        assertEquals(2, card.list().length);
    }

    @Test
    public void wipeParmIsRefusedWhenStorageIsNotBound() throws Exception {
        // With secure storage left unmapped, the wipe cannot reach it and is refused for the
        // missing binding.
        host.secureStorage = null;
        host.boot();
        assertRefused(send("<parm name=\"WipeSdCardAction\" value=\"1\"/>"), "Not bind with Mx service");
    }

    @Test
    public void wipeParmIsRefusedWhenTheFormatFails() throws Exception {
        // isSdcardMounted is forced true so that any mount check made through storage passes,
        // leaving only the failed format to cause the refusal.
        host.secureStorage = new SecureStorageStub() {
            @Override
            public boolean isSdcardMounted() {
                return true;
            }

            @Override
            public boolean formatSdcard() {
                return false;
            }
        };
        host.boot();
        assertRefused(send("<parm name=\"WipeSdCardAction\" value=\"1\"/>"), "Error in WIPE SD card action");
    }
}
