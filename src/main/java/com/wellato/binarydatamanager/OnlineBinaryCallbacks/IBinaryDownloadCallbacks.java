/*
 * Every call carries the context map the caller gave, so state for one request travels with it. A
 * failure arrives as a BinaryDataException whose getErrorCode gives the code to branch on.
 */
package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;

/**
 * Told of a binary's download, by the blob's id, with the caller's context: the file's start and
 * completion (its path) or failure; streamed downloads give their data and chunks.
 */
public interface IBinaryDownloadCallbacks {
    void onStreamDownloadCompleted(String blobId, Chunk data, HashMap<String, Object> context);

    void onFileDownloadStarted(String blobId, HashMap<String, Object> context);

    /**
     * Called once per chunk of a streamed download, with its index and length.
     */
    void onChunkDownloadCompleted(String blobId, int chunkIndex, int length, HashMap<String, Object> context);

    void onDownloadFailure(String blobId, BinaryDataException exception, HashMap<String, Object> context);

    void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> context);
}
