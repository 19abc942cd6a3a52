/* Stand-in for the pay app's interface: the fields every pay request carries. */
package com.tencent.unipay.request;

public class UnipayPayBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public String pf = "";
    public String pfKey = "";
    public String acctType = "";
    public String saveValue = "";
    public boolean isCanChange = true;
    public int resId = 0;
    public byte[] resData = null;
    public String reserv = "";
    public int mallType = 0;
    public String h5Url = "";
    public ExtendInfo extendInfo = new ExtendInfo();
    public MpInfo mpInfo = new MpInfo();

    public static class ExtendInfo {
        public String unit = "";
        public boolean isShowNum = true;
        public boolean isShowListOtherNum = true;
    }

    public static class MpInfo {
        public String payChannel = "";
        public String discountType = "";
        public String discountUrl = "";
        public String discoutId = "";
        public String drmInfo = "";
        public String extras = "";
    }
}
