package com.easefun.polyvsdk.upload;

/**
 * The PATCH request of the resumable upload protocol.
 */
class HttpPatch extends org.apache.http.client.methods.HttpPatch {

    HttpPatch(String uri) {
        super(uri);
    }
}
