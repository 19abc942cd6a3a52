/* Stand-in for the pay app's interface: a pay's answer; resultCode 0 paid, 2 cancelled. */
package com.tencent.unipay.plugsdk;

public class UnipayResponse {
    public int resultCode = -1;
    public String resultMsg = "";
    public String resultInerCode = "";
    public int realSaveNum = 0;
    public int payChannel = 0;
    public int payState = -1;
    public int provideState = -1;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";

    @Override
    public String toString() {
        return "UnipayResponse[" + resultCode + ":" + resultMsg + "]";
    }
}
