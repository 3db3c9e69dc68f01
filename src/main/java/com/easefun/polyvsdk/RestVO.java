package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvRestVO;

/**
 * @see PolyvRestVO
 */
@Deprecated
public class RestVO extends PolyvRestVO {
}
