package com.easefun.polyvrtmp;

/**
 * Stand-in of the vendor's native RTMP publish client. The SDK keeps it only as a type in its
 * deprecated setClient/getClient; nothing creates or calls it.
 */
public class PublishClient {
}
