package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * asked to make thumbnails for the local server.
 */
public interface tm_nmc_thumbnailGeneratorInterface {
    int generateVideoThumbnail(String sourceFile, String targetFile, int width, int height, int priority);

    int generateImageThumbnail(String sourceFile, String targetFile, int width, int height, int rotation);
}
