/*
 * Declares three error-type constants; their declaration order sets their ordinal values.
 */
package com.easefun.polyvsdk;

public enum PolyvDownloaderErrorType
{
  VID_IS_NULL, 
  NOT_PERMISSION, 
  RUNTIME_EXCEPTION;
}
