/* Stand-in for the pay app's interface: a pay of game currency. */
package com.tencent.unipay.request;

public class UnipayGameRequest extends UnipayPayBaseRequest {
}
