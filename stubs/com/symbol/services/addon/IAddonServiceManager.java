/*
 * Stand-in for the device's add-on manager binder interface.
 */
package com.symbol.services.addon;

import com.symbol.service.usage.SdCardUsageService;

public interface IAddonServiceManager extends SdCardUsageService {
}
