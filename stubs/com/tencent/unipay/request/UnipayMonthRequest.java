/* Stand-in for the pay app's interface: a monthly service pay. */
package com.tencent.unipay.request;

public class UnipayMonthRequest extends UnipayPayBaseRequest {
    public boolean autoPay = false;
    public String remark = "";
    public String serviceCode = "";
    public String serviceName = "";
    public int serviceType = 0;
}
