package com.easefun.polyvsdk.vo;

/**
 * A label the app may attach to the video logs of the client.
 */
public class PolyvLogVideoLable {
}
