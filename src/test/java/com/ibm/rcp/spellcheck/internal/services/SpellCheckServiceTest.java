/*
 * Exercises SpellCheckService after ConfigurationServlet is initialised once with a fake servlet
 * config, covering locale listing, JSON and XML results, auto-correction, version reporting and
 * refused requests. Every test shares one service instance and the static configuration set in
 * startUp. Refusals are expected as status 500 with a body that starts with "Server error: " and
 * contains the reason.
 */
package com.ibm.rcp.spellcheck.internal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the service as web.xml joins it: ConfigurationServlet first, then the resource.
 */
public class SpellCheckServiceTest {

	private static final SpellCheckService service = new SpellCheckService();

	@BeforeClass
	public static void startUp() throws Exception {
		// poolSize and useSpellcheckPool match Configuration's keys, and VERSION 1.0 is the value
		// showsVersions expects as the web-app version.
		Map<String, String> params = new HashMap<String, String>();
		params.put("poolSize", "4");
		params.put("useSpellcheckPool", "true");
		params.put("VERSION", "1.0");
		new ConfigurationServlet().init(config(params));
	}

	private static ServletConfig config(final Map<String, String> params) {
		return new ServletConfig() {
			public String getServletName() {
				return "ConfigurationServlet";
			}

			public ServletContext getServletContext() {
				return null;
			}

			public String getInitParameter(String name) {
				return params.get(name);
			}

			public Enumeration<String> getInitParameterNames() {
				return Collections.enumeration(params.keySet());
			}
		};
	}

	private static JSONArray misspellings(String lang, String text) {
		// This asks for at most 3 suggestions, with the default format and no auto-correction, and
		// fails unless the status is 200.
		Response response = service.check(lang, text, 3, null, false);
		assertEquals(200, response.getStatus());
		return new JSONObject((String) response.getEntity()).getJSONArray("misspellings");
	}

	@Test
	public void listsLocales() {
		Response response = service.getSupportedLocales(null);
		assertEquals(200, response.getStatus());
		assertEquals(MediaType.APPLICATION_JSON_TYPE, response.getMediaType());
		String locales = new JSONObject((String) response.getEntity()).getJSONArray("locales").toString();
		assertTrue(locales, locales.contains("\"en_US\"") && locales.contains("\"en_GB\""));
	}

	@Test
	public void checksText() {
		JSONArray misspellings = misspellings("en_US", "I recieve teh mail");
		assertEquals(2, misspellings.length());
		JSONObject recieve = misspellings.getJSONObject(0);
		assertEquals("recieve", recieve.getString("word"));
		assertEquals(2, recieve.getInt("offset"));
		assertTrue(recieve.getJSONArray("suggestions").toList().contains("receive"));
		assertTrue(recieve.getJSONArray("suggestions").length() <= 3);
		assertEquals("teh", misspellings.getJSONObject(1).getString("word"));
		assertEquals(10, misspellings.getJSONObject(1).getInt("offset"));

		// colour is flagged under en_US but not under en_GB, so each locale is checked against its
		// own dictionary.
		assertEquals(1, misspellings("en_US", "colour").length());
		assertEquals(0, misspellings("en_GB", "colour").length());
	}

	@Test
	public void autoCorrects() {
		Response response = service.check("en_US", "I recieve teh mail", 3, "json", true);
		// Each misspelling is replaced by its first suggestion, so this relies on receive and the
		// being ranked first.
		assertEquals("I receive the mail",
				new JSONObject((String) response.getEntity()).getString("autoCorrected"));
	}

	@Test
	public void answersXml() {
		Response response = service.check("en_US", "Helo world", 3, "xml", false);
		assertEquals(200, response.getStatus());
		// XML answers are sent as text/plain, unlike JSON answers.
		assertEquals(MediaType.TEXT_PLAIN_TYPE, response.getMediaType());
		String xml = (String) response.getEntity();
		assertTrue(xml, xml.contains("<word>Helo</word>") && xml.contains("<suggestions>"));
		assertTrue(service.getSupportedLocales("xml").getEntity().toString().contains(">en_US<"));
	}

	@Test
	public void showsVersions() {
		VersionBean bean = new VersionBean();
		assertEquals("1.0", bean.getWebAppVersion());
		// Plug-in versions come from the versions resource, so these hold only when the build
		// writes those entries.
		assertTrue(bean.getPluginVersionsString().contains("morfologik-speller:2.1.9"));
		assertTrue(bean.getPluginVersionsString().contains("english-pos-dict:0.6"));
	}

	@Test
	public void refusesBadRequests() {
		assertRefused(service.check("en_US", "", 3, null, false), "No text specified");
		assertRefused(service.check("en_US", "mail", 11, null, false), "Invalid number of suggestions requested: 11");
		// Format names are matched by case: JSON is refused here, while json is accepted in
		// autoCorrects.
		assertRefused(service.check("en_US", "mail", 3, "JSON", false), "Unsupported format: JSON");
		assertRefused(service.getSupportedLocales("JSON"), "Unsupported format: JSON");
		// An unknown locale comes back as a 500 that carries the dictionary lookup's message.
		assertRefused(service.check("xx_YY", "mail", 3, null, false), "No dictionary for locale: xx_YY");
		// A pool size that is not a number stops the start-up.
		assertThrows(NumberFormatException.class,
				() -> new ConfigurationServlet().init(config(new HashMap<String, String>())));
	}

	private static void assertRefused(Response response, String reason) {
		assertEquals(500, response.getStatus());
		String body = (String) response.getEntity();
		assertTrue(body, body.startsWith("Server error: ") && body.contains(reason));
	}
}
