/* Stand-in for the SDK maker's statistics agent: the role it reports with, made by AStatAgent.init. */
package com.ixbevan.stat.config;

public class StatConfig {
	public static StatConfig config;

	public String roleName;
	public String roleLevel;
	public String zoneName;
	public String partyName;
}
