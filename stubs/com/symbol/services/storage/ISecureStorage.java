/*
 * Stand-in for the device's secure storage binder interface.
 */
package com.symbol.services.storage;

import com.symbol.service.storage.StorageService;

public interface ISecureStorage extends StorageService {
}
