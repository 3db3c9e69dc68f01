/*
 * Declares an empty, deprecated subclass of PolyvBaseUtil that adds no members.
 */
package com.easefun.polyvsdk.util;

@Deprecated
public class PolyvDeprecatedUtil extends PolyvBaseUtil {
}
