/* Stand-in for the sign-in service's client (MSDK): the row a login table's find answers. */
package com.tencent.msdk.db;

public class BaseUserInfo {
}
