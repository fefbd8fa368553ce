/*
 * Answers configuration queries and applies settings for SD card management, reporting each
 * outcome through the inherited resultMessage and a returned status code. handleQuery and
 * handleParameter upper-case the incoming name, look up its position in the supported lists and
 * use that index to choose a switch case. Usage status is read and changed through
 * SdCardUsageService, and wipes go through StorageService. Both services are held in static fields
 * that the constructor sets, so every instance uses whichever services were passed most recently.
 * Each handler resets the result state before doing any work, so nothing from an earlier call
 * carries into the next one.
 */
package com.symbol.mxmf.csp.sdcardmgr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.symbol.common.result.ErrorBuilder;
import com.symbol.common.result.ResultDocument;
import com.symbol.service.storage.StorageService;
import com.symbol.service.usage.SdCardUsageService;

import java.util.Locale;

public class SdCardMgrCharacteristic extends CspResult {

	private Context context;
	private int resultCode = SUCCESS;

	/**
	 * Position matters: handleParameter's switch uses the index in supportedParams, so case 0
	 * handles SDCARDUSAGE and case 1 handles WIPESDCARDACTION as long as that list keeps this
	 * order.
	 */
	private String[] paramNames = { "SDCARDUSAGE",
			"WIPESDCARDACTION" };

	/**
	 * The position again picks the case in handleQuery: VERSION is index 0 and SDCARDUSAGE is
	 * index 1.
	 */
	private String[] queryNames = { "VERSION",
			"SDCARDUSAGE", };

	/**
	 * Static, so a new instance replaces this service for all instances; null means no service is
	 * bound, and each handler checks for that before use.
	 */
	private static SdCardUsageService sdCardUsageService = null;

	/**
	 * Also static; it is checked for null only on the wipe path, immediately before it is used.
	 */
	private static StorageService sdCardWipeService = null;

	private static String tag = "SdCardMgrCharacteristic";

	public SdCardMgrCharacteristic(Context context,
			SdCardUsageService sdcardUsageService,
			StorageService sdcardWipeService) {
		setParamNames(paramNames);
		setQueryNames(queryNames);
		this.context = context;
		sdCardUsageService = sdcardUsageService;
		sdCardWipeService = sdcardWipeService;
	}

	/**
	 * Handles a query for the package version or the SD card usage status.
	 * 
	 * @param query
	 *            name of the queried value
	 * @return SUCCESS or ERROR
	 * 
	 */
	@Override
	public int handleQuery(String query, ResultDocument paramNamespace)
			throws PackageManager.NameNotFoundException, RemoteException {
		if (StartSdCardMgrCSPService.debug) {
			Log.d(tag, "handleQuery method::" + query);
		}
		// Reset so that a failure from an earlier call is not reported again.
		resultCode = SUCCESS;
		// Upper-casing with Locale.ENGLISH makes the match case-insensitive and independent of the
		// device locale; for example, "version" matches VERSION.
		if (!supportedQueries.contains(query.toUpperCase(Locale.ENGLISH))) {
			resultMessage = ErrorBuilder.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
					"SdCardMgr", "unsupported"),
					"SdCardMgr", query, query,
					"Param query is not supported");
			resultCode = ERROR;
		} else {
			switch (supportedQueries.indexOf(query
					.toUpperCase(Locale.ENGLISH))) {

			// Fetch the version
			case 0:
				// Reports this app's own versionName; if the package cannot be found,
				// NameNotFoundException propagates to the caller.
				resultMessage = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
				resultCode = SUCCESS;
				return resultCode;

			// GET SD card usage status
			case 1:
				if (sdCardUsageService == null) {
					resultMessage = ErrorBuilder.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
							"SdCardMgr", "Binding Error"),
							"SdCardMgr", "Reason",
							"Not Bind", "Not bind with Mx service");
					resultCode = ERROR;
					return resultCode;
				}
				// "1" means usage is enabled and "2" means disabled, which are the same codes
				// handleParameter accepts for SDCARDUSAGE.
				resultMessage = (sdCardUsageService.getSDcardUsageStatus()) ? "1"
						: "2";
				resultCode = SUCCESS;
				return resultCode;
			// Reached only if supportedQueries holds a name at an index beyond the two cases.
			default: {
				resultMessage = ErrorBuilder.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
						"SdCardMgr", "invalid"),
						"SdCardMgr", query, query,
						"Wrong value of param - query");
				resultCode = ERROR;
				return resultCode;
			}
			}
		}
		// Reached only from the unsupported-query branch, because every switch case returns.
		return resultCode;
	}

	@Override
	public int handleParameter(String paramType, String paramValue,
			ResultDocument paramNamespace) throws RemoteException {
		// The defaults stand unless a branch overwrites them, so a no-op request still reports
		// ERR_SUCCESS.
		resultCode = SUCCESS;
		resultMessage = "ERR_SUCCESS";
		if (StartSdCardMgrCSPService.debug) {
			Log.d(tag, "param Type is in handleParameter:: " + paramType);
		}
		if (!supportedParams
				.contains(paramType.toUpperCase(Locale.ENGLISH))) {
			resultMessage = ErrorBuilder.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
					"SdCardMgr", "unsupported"),
					"SdCardMgr", paramType, paramValue,
					"Param type is not supported");
			resultCode = ERROR;
		} else {
			if (StartSdCardMgrCSPService.debug) {
				Log.d(tag, "param Type is in handleParameter:: " + paramType
						+ "  value is ::" + paramValue);
			}
			boolean status = false;
			// A null or empty value is rejected in the else branch before any service or device
			// check runs.
			if (paramValue != null && !paramValue.isEmpty()) {
				// Both parameters require the usage service, including the wipe action, which also
				// reads the usage status.
				if (sdCardUsageService == null) {
					resultMessage = ErrorBuilder.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
							"SdCardMgr", "Binding Error"),
							"SdCardMgr", "Reason",
							"Not Bind", "Not bind with Mx service");
					resultCode = ERROR;
					return resultCode;
				}
				switch (supportedParams.indexOf(paramType
						.toUpperCase(Locale.ENGLISH))) {

				case 0: {
					// Both parameters are refused on devices that have no removable SD card,
					// whatever value is requested.
					DeviceConfig filter = new DeviceConfig();
					boolean hasRemoveableSDcard = filter
							.hasRemoveableSDCard();
					if (hasRemoveableSDcard == false) {
						resultMessage = ErrorBuilder.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
								"SdCardMgr",
								"Not Supported"), "SdCardMgr",
								"Reason", "Not Supported", Build.DEVICE
										+ " does not have a removeable SD card");
						return ERROR;
					} else {
						// "0" means leave unchanged, so it returns success without calling any
						// service.
						if (paramValue.equalsIgnoreCase("0")) {
							resultCode = SUCCESS;
							return resultCode;
						} else {
							if (paramValue.equalsIgnoreCase("1")) {
								// Enabling happens only when usage is currently disabled, so
								// repeating "1" is a no-op that still succeeds; a false result
								// from enableSDcardUsage becomes ERROR_EXCEPTION.
								if (!sdCardUsageService.getSDcardUsageStatus()) {
									status = sdCardUsageService
											.enableSDcardUsage();
									if (!status) {
										resultMessage = ErrorBuilder
												.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
														"SdCardMgr",
														"exception"),
														"SdCardMgr",
														paramType,
														paramValue,
														"Error in enabling SdCardUsage");
										return ERROR_EXCEPTION;
									}
								}
								resultCode = SUCCESS;
							} else if (paramValue.equalsIgnoreCase("2")) {
								// This mirrors the enable branch: it disables only when usage is
								// currently enabled and maps a false result to ERROR_EXCEPTION.
								if (sdCardUsageService.getSDcardUsageStatus()) {
									status = sdCardUsageService
											.disableSDcardUsage();
									if (!status) {
										resultMessage = ErrorBuilder
												.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
														"SdCardMgr",
														"exception"),
														"SdCardMgr",
														paramType,
														paramValue,
														"Error in disabling SdCardUsage");
										return ERROR_EXCEPTION;
									}
								}
								resultCode = SUCCESS;
							} else {
								// Any other value, such as "3", is rejected as unsupported.
								resultMessage = ErrorBuilder
										.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
												"SdCardMgr",
												"unsupported"),
												"SdCardMgr",
												paramType, paramValue,
												"Wrong value of parm");
								return ERROR;
							}
						}
					}
					// After a successful "1" or "2", the break leads to the final return of
					// resultCode.
					break;
				}
				
				case 1: {
					DeviceConfig filter = new DeviceConfig();
					boolean hasRemoveableSDcard = filter
							.hasRemoveableSDCard();
					if (hasRemoveableSDcard == false) {
						resultMessage = ErrorBuilder.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
								"SdCardMgr",
								"Not Supported"), "SdCardMgr",
								"Reason", "Not Supported", Build.DEVICE
										+ " does not have a removeable SD card");
						return ERROR;
					} else {
						if (paramValue.equalsIgnoreCase("0")) {
							resultCode = SUCCESS;
							return resultCode;
						} else {
							if (paramValue.equalsIgnoreCase("1")) {
								// The wipe service is checked here, and only for value "1",
								// because "0" never uses it.
								if (sdCardWipeService == null) {
									resultMessage = ErrorBuilder.buildErrorMessage(
											ErrorBuilder.createErrorNode(paramNamespace, "SdCardMgr",
													"Binding Error"),
													"SdCardMgr", "Reason",
													"Not Bind", "Not bind with Mx service");
									return ERROR;
								} else if (!sdCardWipeService.isSdcardMounted()) {
									resultMessage = ErrorBuilder.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace, "SdCardMgr",
													"exception"), "SdCardMgr", paramType, paramValue,
													"No SD card is inserted for a WIPE SD card action");
									return ERROR_EXCEPTION;
								} else if (sdCardUsageService.getSDcardUsageStatus()) {
									status = sdCardWipeService.formatSdcard();
									if (!status) {
										resultMessage = ErrorBuilder
												.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
														"SdCardMgr",
														"exception"),
														"SdCardMgr",
														paramType,
														paramValue,
														"Error in WIPE SD card action");
										return ERROR_EXCEPTION;
									}
								} else {
									resultMessage = ErrorBuilder
											.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
													"SdCardMgr",
													"exception"), "SdCardMgr", paramType,
													paramValue, "SD card usage is disabled for a WIPE SD card action");
									return ERROR_EXCEPTION;
								}
							} else {
								resultMessage = ErrorBuilder.buildErrorMessage(
										ErrorBuilder.createErrorNode(paramNamespace,
												"SdCardMgr",
												"unsupported"),
												"SdCardMgr", paramType, paramValue,
												"Wrong value of parm");
								return ERROR;
							}
						}
					}
			
					// Reached only after formatSdcard returns true.
					resultCode = SUCCESS;
					break;
				}
				// Reached only if supportedParams holds a name at an index beyond the two cases.
				default:
					resultMessage = ErrorBuilder.buildErrorMessage(
							ErrorBuilder.createErrorNode(paramNamespace, "SdCardMgr",
									"unknown"),
							"SdCardMgr", paramType,
							paramValue, "Wrong value of parm-name");
					return ERROR;
				}
			} else {
				resultMessage = ErrorBuilder.buildErrorMessage(ErrorBuilder.createErrorNode(paramNamespace,
						"SdCardMgr", "invalid"),
						"SdCardMgr", paramType, paramValue,
						"Param value is null or empty");
				resultCode = ERROR;
				return resultCode;
			}
		}
		// Returns SUCCESS after a completed change, or ERROR from the unsupported-name branch.
		return resultCode;
	}
}
