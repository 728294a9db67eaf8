package com.pv.twonky.downloadmanager;

import com.pv.download.AnyDownloadManagerService;

/**
 * The service that keeps the app's downloads running; it holds the shared download manager.
 */
public class DMService extends AnyDownloadManagerService {
}
