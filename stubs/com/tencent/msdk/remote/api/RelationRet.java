// Stand-in for Tencent's MSDK sign-in.
package com.tencent.msdk.remote.api;

public class RelationRet {
}
