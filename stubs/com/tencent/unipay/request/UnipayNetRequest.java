/* Stand-in for the pay app's interface: a request the pay app sends to its server for the game. */
package com.tencent.unipay.request;

public class UnipayNetRequest extends UnipayPayBaseRequest {
    public String reqType = "";
}
