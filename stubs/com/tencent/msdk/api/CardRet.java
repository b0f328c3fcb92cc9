// Stand-in for Tencent's MSDK sign-in.
package com.tencent.msdk.api;

public class CardRet {
}
