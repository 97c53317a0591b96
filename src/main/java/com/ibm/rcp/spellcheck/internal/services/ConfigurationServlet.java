/*
 * Servlet used only for its lifecycle: init builds a spell-check Configuration from its init
 * parameters and installs it globally through SpellCheck.setConfiguration, and destroy clears it
 * again. It also keeps the VERSION init parameter for VersionBean. GET and POST requests do
 * nothing.
 */
package com.ibm.rcp.spellcheck.internal.services;

import com.ibm.rcp.json.spellchecker.Configuration;
import com.ibm.rcp.json.spellchecker.SpellCheck;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigurationServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Static so getWebAppVersion works without a servlet instance; it stays null until init has
	 * run.
	 */
	private static String webAppVersion;
	private static final String VERSION = "VERSION";

	public void destroy() {
		super.destroy();

		SpellCheck.setConfiguration(null);
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		Configuration configuration = new Configuration();

		// Integer.valueOf throws NumberFormatException when the pool-size parameter is missing or
		// not a number, which fails init; Boolean.valueOf turns a missing flag into false.
		configuration.setPoolSize(Integer.valueOf(config
				.getInitParameter(Configuration.KEY_POOLSIZE)));
		configuration
				.setUseSpellcheckPool(Boolean.valueOf(config
						.getInitParameter(Configuration.KEY_USESPELLCHECKPOOL)));

		SpellCheck.setConfiguration(configuration);

		webAppVersion = config.getInitParameter(VERSION);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse res)
			throws ServletException, IOException {
		// NOP
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse res)
			throws ServletException, IOException {
		// NOP
	}

	public static String getWebAppVersion() {
		return webAppVersion;
	}
}
