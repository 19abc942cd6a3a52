/* Stand-in for the pay app's interface: a pay of goods. */
package com.tencent.unipay.request;

public class UnipayGoodsRequest extends UnipayPayBaseRequest {
    public String goodsTokenUrl = "";
    public String prodcutId = "";
    public int tokenType = 0;
}
