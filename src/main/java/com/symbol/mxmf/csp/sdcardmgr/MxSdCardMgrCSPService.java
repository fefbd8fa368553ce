/*
 * Android service that registers the SdCardMgr CSP with the Mx framework and serves its requests.
 * onCreate reads RegisterCSP.xml from assets and copies SdCardMgr.dsd to the path named in its
 * DsdFile parameter; onStartCommand binds the framework so FrameworkConnection can register.
 * Requests arrive through the binder returned by onBind. handleRequest binds the add-on manager
 * and secure storage services and waits for their static fields to fill. It runs each parameter
 * and then each query through a new SdCardMgrCharacteristic, then unbinds. The static service
 * fields are shared with the two connection classes.
 */
package com.symbol.mxmf.csp.sdcardmgr;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.symbol.common.xml.DsdDocument;
import com.symbol.common.xml.DsdXmlUtil;
import com.symbol.mxmf.IMxFramework;
import com.symbol.mxmf.MxFrameworkStub;
import com.symbol.services.addon.IAddonServiceManager;
import com.symbol.services.storage.ISecureStorage;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class MxSdCardMgrCSPService extends Service {
	final static String TAG = "MxSdcardMgrCSPService";

    /**
     * Set and cleared by AddonManagerConnection; null means not yet connected or disconnected,
     * which waitForServices and unbindAddonServices rely on.
     */
    static IAddonServiceManager addonManager;
    static ISecureStorage secureStorage;
    /**
     * Set in onCreate; FrameworkConnection decodes it with KeyDecoder into the registration ETV
     * value.
     */
    static String hexKey;
	
	/**
	 * Whitespace-trimmed registration XML read from assets; null if the asset could not be read.
	 */
	String registerXml = null;
	
	IMxFramework frameworkService;
	
	/**
	 * Package-visible so FrameworkConnection can unbind itself after registering.
	 */
	ServiceConnection frameworkConnection = new FrameworkConnection(this);
	
	private final MxFrameworkStub frameworkCallback = new FrameworkCallback(this);
    private ServiceConnection addonManagerConnection = new AddonManagerConnection(this);
    private ServiceConnection secureStorageConnection = new SecureStorageConnection(this);

    private SdCardMgrCharacteristic requestHandler;
    
    /**
     * Trims each line and joins the lines with no separator, so the result is one string without
     * newlines and any line break inside text content is lost; any exception is printed and yields
     * null.
     */
    private String readAssetText(final String filePath) {
		String rv = null;
		try {
			
			BufferedReader input = new BufferedReader(new InputStreamReader(getAssets().open(filePath)));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = input.readLine()) != null) {
				sb.append(line.trim());
			}
			input.close();
			if (StartSdCardMgrCSPService.debug) {
				Log.d(TAG, "getXml: >> sb.toString() = " + sb.toString());
			}
			rv = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
    
    /**
     * A missing version counts as supported. Versions are compared as floats, so "4.4" and "4.40"
     * are equal, "4.5" is rejected, and "4.10" reads as 4.1 and passes; a non-numeric version
     * makes Float.valueOf throw NumberFormatException.
     */
    boolean isDsdVersionSupported(DsdDocument dsd) {
        boolean isSupported = true;
        String currentVersion = DsdXmlUtil.getDsdVersion(dsd, "SdCardMgr");
        
        if( currentVersion != null ) {
            if (Float.valueOf(currentVersion).compareTo(Float.valueOf("4.4")) > 0) {
                isSupported = false;
            } 
        } 
        return isSupported;
    }
    
    /**
     * Runs an SdCardMgr request and returns the XML reply. Parameters run in document order first,
     * then queries; a STATUS_ERROR from either returns the handler's error reply at once, after
     * unbinding. When a parameter returns STATUS_PENDING, the handler's result becomes the
     * document that later parameters and queries read.
     */
    final String handleRequest(String request) {
        // Connect to the add-on manager and secure storage services
        bindAddonServices();
        // Continues even when waitForServices gives up, so the handler may receive null service
        // references.
        waitForServices();
                
        DsdDocument DsdXML = new DsdDocument(request);
        // Make sure it's an SD card type characteristic
        String[] types = DsdXmlUtil.getCharacteristicTypes(DsdXML);
        // If this isn't SdCardMgr type returns Not Found
        String[] notFoundResultArray = new String[1];
        String[] notFoundParams = new String[1];
        String[] notFoundSpecParams = new String[1];
        // Only the first characteristic type is checked; any other type gets a Not Found query
        // error built without a source document.
        if (!types[0].equalsIgnoreCase("SdCardMgr")) {
            notFoundParams[0] = "Reason";
            notFoundResultArray[0] = "Not Found";
            notFoundSpecParams[0] = "Characteristic Types is not SdCardMgr";
            request = DsdXmlUtil.buildErrorResult(null, "SdCardMgr",
                    "Query Error", notFoundParams, notFoundResultArray, notFoundSpecParams).toXml(false);
        } else {
            if (StartSdCardMgrCSPService.debug) {
                Log.d(TAG, "Type is " + types[0]);
            }
            // Create new SdCardMgr characteristic
            requestHandler = new SdCardMgrCharacteristic(this, addonManager, MxSdCardMgrCSPService.secureStorage);
            // Execute each parameter of the characteristic
            String[] paramNames = DsdXmlUtil.getParmNames(DsdXML, "SdCardMgr");
            for (int  i = 0; i < paramNames.length; i++) {
                if (StartSdCardMgrCSPService.debug) {
                    Log.d(TAG, "param Type is " + paramNames[i]);
                }
                int iStatus = CspResult.STATUS_OK;                
                try {
                    // Names and values are trimmed before execution, and the working document is
                    // passed for building the reply.
                    iStatus = requestHandler.execute(paramNames[i].trim(),
                            DsdXmlUtil.getParmValue(DsdXML, "SdCardMgr",
                                    paramNames[i]).trim(), DsdXML);
                    // A pending status swaps in the handler's result as the working document and
                    // as the reply so far.
                    if (SdCardMgrCharacteristic.STATUS_PENDING == iStatus) {
                        request = requestHandler.getResult();
                        DsdXML = new DsdDocument(request);
                    } else if (SdCardMgrCharacteristic.STATUS_ERROR == iStatus) {
                        // Execution failed, return the error
                        request = requestHandler.getResult();
                        unbindAddonServices();
                        return request;
                    }
                } catch (Exception e) {
                    // An exception from one parameter is logged, and the loop moves on to the next
                    // parameter with request unchanged.
                    if (StartSdCardMgrCSPService.debug) {
                        Log.d(TAG, "param Type Exception " + e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
            
            // Queries are read from DsdXML, which may be a pending result set above rather than
            // the original request.
            String[] queryNames = DsdXmlUtil.getQueryParms(DsdXML, "SdCardMgr");
            if (StartSdCardMgrCSPService.debug) {
                Log.d(TAG, "param Query length" + queryNames.length);
            }
            String[] resultArray = null;
            // resultArray stays null when there are no queries, and request is then returned as it
            // stands, possibly replaced by a pending result.
            if (queryNames.length > 0) {
                resultArray = new String[queryNames.length];
            }
                        
            if (queryNames != null) {
                for (int  j = 0; j < queryNames.length; j++) {
                    int iStatus = CspResult.STATUS_OK;
                    if (StartSdCardMgrCSPService.debug) {
                        Log.d(TAG, "param Query is " + queryNames[j]);
                    }
                    try {
                        iStatus = requestHandler.execute(queryNames[j].trim(), DsdXML);
                        if (CspResult.STATUS_ERROR == iStatus) {
                            request = requestHandler.getResult();
                            unbindAddonServices();
                           return request;
                        } else {
                            // Each answer is stored at its query's index, so resultArray[j]
                            // matches queryNames[j].
                            resultArray[j] = requestHandler.getResult();
                        }
                    } catch (Exception e) {
                        // A thrown exception leaves resultArray[j] null, and the loop moves on to
                        // the next query.
                        if (StartSdCardMgrCSPService.debug) {
                            Log.d(TAG, "param query Exception " + e.getMessage());
                        }
                    }
                }
                
                if (resultArray != null && resultArray.length > 0) {
                    // Replaces the whole reply with the query results built on the working
                    // document.
                    request = DsdXmlUtil.buildQueryResult(DsdXML, queryNames, resultArray);
                }
            }
            unbindAddonServices();
        }
        return request;
    }
	
    private void bindFrameworkService() {
    	Intent bindMxFrameworkServiceIntent = new Intent();
    	bindMxFrameworkServiceIntent.setComponent(new ComponentName("com.symbol.mxmf", "com.symbol.mxmf.MxFrameworkService"));
    	// BIND_AUTO_CREATE starts the framework service if needed, and
    	// FrameworkConnection.onServiceConnected then does the registration; a failed bind is only
    	// logged.
    	boolean bBind = bindService(bindMxFrameworkServiceIntent, frameworkConnection, Context.BIND_AUTO_CREATE);
		if (bBind) {
			if (StartSdCardMgrCSPService.debug) {
				Log.d(TAG, "bindAidlMxFrameworkService:  bindServiceIntent=" + bindMxFrameworkServiceIntent);
			}
		} else {
			if (StartSdCardMgrCSPService.debug) {
				Log.e(TAG, "bindAidlMxFrameworkService: bBind=" + bBind);
			}
		}
    }

    /**
     * Allows only callers whose UID maps to the package name com.symbol.mxmf, compared
     * case-insensitively. Binder.getCallingUid identifies the caller only inside an incoming
     * binder call, and that is where FrameworkCallback calls this.
     */
    final boolean isCallerAuthorized() {
        boolean retval = false;
        int callingUid = Binder.getCallingUid();
        String packageName = getPackageManager().getNameForUid(callingUid);
        String authArr[] = new String[]{"com.symbol.mxmf"};
        
        if (authArr.length > 0) {
            for (String packageItr : authArr) {
                if( packageName.equalsIgnoreCase(packageItr) ) {
                    retval = true;
                    break;
                }
            }
        }
        return retval;
    }
    
	/**
	 * Binds the add-on manager and secure storage services by action and package. The connection
	 * callbacks fill the static fields later, so callers wait with waitForServices. A
	 * SecurityException is printed and skips any bind after it.
	 */
	private boolean bindAddonServices() {
		boolean status = false;
		try {
	        final Intent addonService = new Intent("com.symbol.osx.proxyframework.IMxAddonServiceManager");
	        addonService.setPackage("com.symbol.osx.proxyframework");
	        status =bindService(addonService, addonManagerConnection, Context.BIND_AUTO_CREATE);
            final Intent storeService = new Intent("com.symbol.osx.securestorage.SecureStorageController");
            storeService.setPackage("com.symbol.osx.securestorage");
            status = bindService(storeService, secureStorageConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return status;
	}
	
    /**
     * Checks the static fields rather than the bind results, so a service that never connected is
     * not unbound.
     */
    private void unbindAddonServices() {
        if (null != addonManager) {
            unbindService(addonManagerConnection);
        }
        
        if (null != secureStorage) {
            unbindService(secureStorageConnection);
        }
    }
    
    /**
     * Method to copy file from assets to specified path.
     * @param in filename source file
     * @param out destination file path
     */
	public void copyAssetToFile(String in, String out) {
        // Copies in 1024-byte chunks until read returns 0 or -1, and try-with-resources closes
        // both streams.
        AssetManager assetManager = getAssets();
        try (InputStream input = assetManager.open(in);
                OutputStream output = new FileOutputStream(out)) {
            int length = 0;
            byte[] buffer = new byte[1024];
            while ((length = input.read(buffer)) > 0) {
               output.write(buffer, 0, length);
            }
            output.flush();

            // Lets all users read the copied file, and only its owner write it. Any exception
            // during the copy or the chmod is swallowed, so the caller gets no signal of failure.
            Runtime.getRuntime().exec(new String[] {"chmod", "644", out});
        } catch (Exception e1) {
            // Do Nothing
        }
    }

    /**
     * Polls every 30 ms for up to 100 rounds, about 3 seconds, until both static service fields
     * are set. Returns false if either is still null after that.
     */
    public boolean waitForServices() {
        boolean rv = true;
        int iteration = 0;
        final int MAX_TIMEOUT_COUNT = 100;
        final long ITERATION_SLEEP_TIME = 30; //30ms , Total service connection wait time is 3sec.
        
        while (null == addonManager || null == secureStorage){
            if (iteration >= MAX_TIMEOUT_COUNT) {
                //Exceed the defined waiting time.
                //Due to one of the connection can't be established, 
                //break the waiting after predefined iterations.
                break;
            }
            
            try{
                Thread.sleep(ITERATION_SLEEP_TIME);
                iteration++;
            } catch (InterruptedException e) {
                //Do nothing.
            }
        }
        
        if (null == addonManager || null == secureStorage){
            //One of the connection type can't be established.
            rv = false;
        } 
    
        return rv;
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every client binding gets the same callback object, whose methods check the caller
		// themselves.
		return frameworkCallback;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored undecoded here; FrameworkConnection decodes it when registering.
		hexKey = "EC5ED862DEDDDCECD1DAD5F65A945A2BD1DDDDDDD9DCD85ED874EC5ED878DEDDDCDE5EDDDDDC70D8958BC230DCD67FBD746825CB2D7C353EDA7D95EE644285A988142153C4F253879EB8C8FD4DCD97618058E39817168CC60912EB632257C8038AABBEE95A975CDECC948EA238E0647F8389F5B7A9791B2A3C006B1EE92E82C1DF5BE9897A953E47E634A61F4D541730D526E97FE5CB98FCA246EB36CC0D6BF78EE3AFB1A589230C59EEAD5183C871C1B829681EC9875BB17D15D8115C8B1D31EACE63F33AEB7921855C0D3C7FFD9B801C8FD39F0F6428C70D8A7B20C28F32EF69B6C1EA4C54DE5A22FA1BC4D3D6228BDD825BBAFA54C3FC0F4C25B83275745782E1CFD279B3771B3A2DB31458A160383796F83DE8D5A63C9F7C5AEC45C059A97261C5C6456BDEDFDDDCDDDE5EDDDCF0DD48657FDD5DF5EB52228B21256CF5C4B0B45D12AAC5BC259905DC3691EB985ED0E46501784C6AE6D4FD7427A27CC0D712ED6CB92A16F5124BF0956EB4E7D5D57CA1593FD833BE0DBD56E0DDEE764C881119102DA113179BB8B41474928BCE9F08725B8BCC61F8432A706218DACF12312C06EE413B894EEDFB2AD07DA026EFF4A9131C3824440B3BB868B5390FA12DB3428345E27C534E567233368A67DB04560F86B5CD1A49702429DCB3058C299940984534CDAB7791C5A56A6910D964FC9245C6DBA102D1263A5DF219C77A1D0660683EAE4012998CB56A65B67157B337D17E124BBBDAF01C67E57954597B78B371E416E7A9F093291EF353A7D5AB52EDDE5D5DDC3C777CA529A51F4C7887D5A047AB7C9FEEA7306E5C7453721FAC273EF627A91ED08C92225AC49397ACAC267C71547B592B06C71742D22C3D473322E740E8DBF19B41550ADEE4CA4539BD760C94325155E6997A4E7FA4861066BCDDF27B892891DC684C949FC839E2D2132E4B733ECA96A688008774A9CE3234044DA8724AAA79DE5D5DDC18DDDED253B6EB8CC16E2C9A5AEE0639DDD3F4B3531CB362D36BAAE1D3FD9C705BF8CA22C4C2CAFB1FB4844E8EC98B79BF9ECE70A014709E894877E3735A0FF6CEAD824CE65F7CE7198C9E1FE44F91463BB18B2CDA88FD912B8303FCA8E1BF9D5056F4574A0F037F65D6D21108068DDB7CB3ED0E3CA0D86EF0179FF73DD2E0F7DE5D5CA91BDFC9B0F2F0379EA11A2B83640EAA3B40EBA990F9CD9144A3E29092F8D04FAD95C4BCF15F1431139CF63E04493200E4CA961F338F2117DB7498F64F68BE421ACCE0C91450DA71C27A4445C33E5274D96499428D673EE1643ABFE4990469A1E459B3716EC002FCF2E77020233FCD68ADA80FC335774AD98CBF8B619B842D8DDE5D5DDC56DDF76D48142875E89CD5B142536CCCD132029572714CDCDE4C36B34FAB4A8D3F099987FFFCD725AF8019DC9D97997631A484F146726C47D8FA35B07136DC9883EB2F41C54ACF20DD6D1D8CEF9958C2118F330A0C413709E544DB9E4E497A519C7BDAB99E51B775478365506F4EDF2746666CC6D6A99B05F0EC2D066F874E5DDE5D5DDC5A5D35AA7F284CCC7F9472659BFCE9CB5F342CFB2B78324850BD05B1C7E3998683D727AD53AFB8AC4BCA9B9329C5416A47E568975AD7DF7E3EEB7DD7DC6B1B34A0E353EA03DF0C95FD4BBF0D594922FC4C0B74222F261DB828223977A61B3F38A007C3B2CC1B358F1AD21E5849655674D70D690D22BCFDAB0F97527E73566D63";
		registerXml = readAssetText("RegisterCSP.xml");
		DsdDocument mxRegisterInfo = new DsdDocument(registerXml);
		// Only the first CspMgr characteristic is used, and its DsdFile parameter names the
		// destination for the SdCardMgr.dsd asset copied below.
		String[] allCspMgr = DsdXmlUtil.getCharacteristics(mxRegisterInfo, "CspMgr");
		DsdDocument mxCspInfo = new DsdDocument(allCspMgr[0]);
		String filePath = DsdXmlUtil.getParm(mxCspInfo, "DsdFile");
		// Copy DSD file from assets to a local directory
		copyAssetToFile("SdCardMgr.dsd", filePath);
		if (StartSdCardMgrCSPService.debug) {
			Log.d(TAG, "onCreate = " + registerXml);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (StartSdCardMgrCSPService.debug) {
			Log.d(TAG, "onStartCommand: flags=" + flags + " startId=" + startId + " intent=" + intent);
		}
		bindFrameworkService();
		// With START_NOT_STICKY the system does not restart the service after killing it, so
		// registration runs again only on a new start command.
		return Service.START_NOT_STICKY;
	}
	
}
