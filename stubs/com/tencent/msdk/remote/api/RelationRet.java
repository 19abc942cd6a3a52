/* Stand-in for the sign-in service's client (MSDK): a friends query's answer, which nothing asks for. */
package com.tencent.msdk.remote.api;

public class RelationRet {
}
