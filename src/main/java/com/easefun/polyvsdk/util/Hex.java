/*
 * Deprecated alias type: extends PolyvHex without adding or overriding any members.
 */
package com.easefun.polyvsdk.util;

@Deprecated
public class Hex extends PolyvHex {

}
