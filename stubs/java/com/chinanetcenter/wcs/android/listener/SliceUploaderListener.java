package com.chinanetcenter.wcs.android.listener;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * Stand-in of the listener of the CDN upload SDK's block uploader (a vendor build, no registry
 * serves it): the members the SDK's uploader uses. Called on the uploader's thread.
 */
public interface SliceUploaderListener {

    void onSliceUploadSucceed(JSONObject reponseJSON);

    void onSliceUploadFailured(HashSet<String> errorMessages);

    void onProgress(long uploaded, long total);
}
