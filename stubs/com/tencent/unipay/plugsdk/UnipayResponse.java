// Stand-in for Tencent's Unipay billing.
package com.tencent.unipay.plugsdk;

public class UnipayResponse {
	public final boolean paid = false;
}
