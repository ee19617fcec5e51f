// Stand-in for the QQ open SDK com.tencent.tauth.UiError (the stand-in SDK never fails, so it carries nothing).
package com.tencent.tauth;

public class UiError {
}
