/*
 * Tests the SdCardMgr CSP service on Robolectric, through a shared SdCardMgrHost that acts as the
 * device and the framework. Each test boots the host, then checks what the boot registers or which
 * error replies the service gives. request builds a provisioning document around one SdCardMgr
 * characteristic and is reused by SdCardMgrCharacteristicTest. bothEntries sends one request
 * through processXML and then processXmlRequest, so each refusal is proven on both framework
 * entries. boot must run before any request, because it clears the service's static connections
 * and binds csp.
 */
package com.symbol.mxmf.csp.sdcardmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.symbol.common.xml.DsdDocument;
import com.symbol.common.xml.DsdXmlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;

/** Starting and registering, and what the CSP refuses through both framework entries. */
@RunWith(RobolectricTestRunner.class)
public class MxSdCardMgrCSPServiceTest {
    /**
     * JUnit makes a new instance for each test, so a caller or service changed in one test never
     * reaches another.
     */
    private final SdCardMgrHost host = new SdCardMgrHost();

    /**
     * version is pasted raw into the characteristic tag, so it must bring its own leading space
     * and quotes, as in ' version="4.4"', or be empty to send no version attribute at all.
     */
    static String request(String version, String body) {
        return "<wap-provisioningdoc><characteristic type=\"SdCardMgr\"" + version + ">" + body
                + "</characteristic></wap-provisioningdoc>";
    }

    /**
     * Index 0 is the processXML reply and index 1 the processXmlRequest reply with an empty info
     * map; both calls run off the test thread through onBinderThread.
     */
    private String[] bothEntries(String request) throws Exception {
        return new String[] {host.processXML(request),
                host.onBinderThread(() -> host.csp.processXmlRequest(request, new HashMap<>()))};
    }

    @Before
    public void boot() {
        // Deleting the copy first means a file found afterwards was written by this boot, not by
        // an earlier test.
        new File("/data/local/tmp/SdCardMgr.dsd").delete();
        host.boot();
    }

    @Test
    public void bootRegistersWithTheFrameworkAndCopiesTheDsd() throws Exception {
        // MxFrameworkService records every request it gets, so a second registration from one boot
        // would show up here as size 2.
        assertEquals(1, host.framework.registrations.size());
        assertTrue(shadowOf(host.started).isStoppedBySelf());
        DsdDocument registration = new DsdDocument(host.framework.registrations.get(0));
        assertEquals(MxSdCardMgrCSPService.hexKey, DsdXmlUtil.getParmValue(registration, "CspMgr", "ETV"));
        String dsdFile = DsdXmlUtil.getParmValue(registration, "CspMgr", "DsdFile");
        assertEquals("/data/local/tmp/SdCardMgr.dsd", dsdFile);
        // The copy on disk must equal the bundled asset byte for byte.
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("SdCardMgr.dsd")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(dsdFile).toPath()));
        }
        // chmod runs in a process of its own; give it time to end before reading the mode.
        Thread.sleep(500);
        // rw-r--r-- is mode 644: the owner may write, and every other uid may only read.
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(dsdFile).toPath())));
    }

    @Test
    public void dsdVersionAboveSupportedIsRefused() throws Exception {
        // 4.5 is one step above the supported 4.4, so both entries must refuse it.
        for (String reply : bothEntries(request(" version=\"4.5\"", "<parm-query name=\"Version\"/>"))) {
            assertTrue(reply, reply.contains("desc=\"The DSD version is higher than current supported DSD 4.4\""));
        }
        // A lower version and no version at all are both accepted; the reply is stamped 4.4 and
        // the Version query is answered with 1.0.
        for (String version : new String[] {" version=\"4.3\"", ""}) {
            for (String reply : bothEntries(request(version, "<parm-query name=\"Version\"/>"))) {
                assertEquals(request(" version=\"4.4\"", "<parm name=\"Version\" value=\"1.0\"/>"), reply);
            }
        }
    }

    @Test
    public void callerOtherThanTheFrameworkIsRefused() throws Exception {
        // onBinderThread gives the framework uid this package name, so the CSP sees a caller other
        // than the framework.
        host.caller = "com.example.other";
        for (String reply : bothEntries(request(" version=\"4.4\"", "<parm name=\"SdCardUsage\" value=\"2\"/>"))) {
            assertTrue(reply, reply.contains("desc=\"Caller is Unauthorized\""));
        }
        // The refused disable must leave usage enabled, as AddonServiceManager starts it.
        assertTrue(host.addonManager.getSDcardUsageStatus());
    }

    @Test
    public void characteristicOtherThanSdCardMgrIsNotFound() throws Exception {
        // The reply keeps nothing of the Clock characteristic: it holds only an SdCardMgr
        // characteristic-error with a single Reason parm-error.
        String request = "<wap-provisioningdoc><characteristic type=\"Clock\" version=\"4.4\">"
                + "<parm name=\"SdCardUsage\" value=\"2\"/></characteristic></wap-provisioningdoc>";
        for (String reply : bothEntries(request)) {
            assertEquals("<wap-provisioningdoc><characteristic-error desc=\"Query Error\" type=\"SdCardMgr\"><parm-error desc="
                    + "\"Characteristic Types is not SdCardMgr\" name=\"Reason\" value=\"Not Found\"/></characteristic-error>"
                    + "</wap-provisioningdoc>", reply);
        }
    }

    @Test
    public void unsupportedParmAndQueryAreRefused() throws Exception {
        // Format and Size are names the service does not handle; a refused parm echoes its name
        // and value, and a refused query echoes its name.
        for (String reply : bothEntries(request(" version=\"4.4\"", "<parm name=\"Format\" value=\"1\"/>"))) {
            assertTrue(reply, reply.contains("desc=\"Param type is not supported\" name=\"Format\" value=\"1\""));
        }
        for (String reply : bothEntries(request(" version=\"4.4\"", "<parm-query name=\"Size\"/>"))) {
            assertTrue(reply, reply.contains("desc=\"Param query is not supported\" name=\"Size\""));
        }
    }
}
