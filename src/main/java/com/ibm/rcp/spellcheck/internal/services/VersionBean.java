/*
 * Holds version details for display: the constructor copies the web app version from
 * ConfigurationServlet and the plugin version map from Configuration, and getPluginVersionsString
 * renders that map as HTML lines.
 */
package com.ibm.rcp.spellcheck.internal.services;

import com.ibm.rcp.json.spellchecker.Configuration;

import java.util.Map;
import java.util.TreeMap;

public class VersionBean {

	private String webAppVersion;
	private TreeMap<String, String> pluginVersions;

	public VersionBean() {
		init();
	}

	private void init() {
		webAppVersion = ConfigurationServlet.getWebAppVersion();
		pluginVersions = Configuration.getVersionMap();
	}

	public String getWebAppVersion() {
		return webAppVersion;
	}

	public void setWebAppVersion(String webAppVersion) {
		this.webAppVersion = webAppVersion;
	}

	public String getPluginVersionsString() {
		StringBuilder sb = new StringBuilder(256);
		// Writes one indented "name:version<br>" line per entry, in the map's key order.
		for (Map.Entry<String, String> entry : pluginVersions.entrySet()) {
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + entry.getKey() + ":" +
					entry.getValue() + "<br>");
		}
		return sb.toString();
	}
}
