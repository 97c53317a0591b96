/*
 * Holds the spell checker's pool settings, which SpellCheck reads through setConfiguration, and
 * loads the plug-in versions from a properties resource kept beside this class into a map sorted
 * by name.
 */
package com.ibm.rcp.json.spellchecker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeMap;

public class Configuration {

	public static final String KEY_POOLSIZE = "poolSize";
	public static final String KEY_USESPELLCHECKPOOL = "useSpellcheckPool";

	// Written by the build from the pom's version properties.
	private static final String VERSIONS = "versions.properties";

	private int poolSize;
	private boolean useSpellcheckPool;

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public boolean isUseSpellcheckPool() {
		return useSpellcheckPool;
	}

	public void setUseSpellcheckPool(boolean useSpellcheckPool) {
		this.useSpellcheckPool = useSpellcheckPool;
	}

	/**
	 * The spell checker's plug-ins, each with its version.
	 */
	public static TreeMap<String, String> getVersionMap() {
		Properties versions = new Properties();
		// A relative resource name resolves against this class's package, so the properties file
		// must sit in the same package directory on the class path.
		try (InputStream in = Configuration.class.getResourceAsStream(VERSIONS)) {
			versions.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + VERSIONS, e);
		}
		// The TreeMap keeps the entries ordered by plug-in name.
		TreeMap<String, String> map = new TreeMap<String, String>();
		for (String name : versions.stringPropertyNames()) {
			map.put(name, versions.getProperty(name));
		}
		return map;
	}
}
