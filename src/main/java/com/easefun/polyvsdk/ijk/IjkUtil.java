/*
 * Empty subclass that keeps PolyvVideoUtil's members reachable under the IjkUtil name.
 */
package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.video.PolyvVideoUtil;

public class IjkUtil extends PolyvVideoUtil {
}
