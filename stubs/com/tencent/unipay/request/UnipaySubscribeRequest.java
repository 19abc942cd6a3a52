/* Stand-in for the pay app's interface: a subscription pay. */
package com.tencent.unipay.request;

public class UnipaySubscribeRequest extends UnipayMonthRequest {
    public String productId = "";
}
