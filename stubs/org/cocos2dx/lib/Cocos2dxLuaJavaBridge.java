/*
 * Stand-in for the Cocos2d-x engine's Lua bridge: there is no Lua here, so it keeps and prints
 * what each Lua function would get.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	/** What Lua got, in order, as "<function id>:<value>". */
	public static final List<String> received = new ArrayList<String>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		received.add(luaFunctionId + ":" + value);
		System.out.println("lua " + luaFunctionId + " <- " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		System.out.println("lua " + luaFunctionId + " released");
		return 0;
	}
}
