/*
 * Serves spell-check requests over JAX-RS under /spell: a bare GET lists the supported locales,
 * and GET /spell/{locale} checks the text query parameter. Each request bumps a shared static
 * counter, validates its inputs and output format, asks a new SpellCheck for a result, and renders
 * it as a JSON string or as XML converted from that JSON. Validation and formatting failures, and
 * in check any Throwable from the spell checker, become a 500 response whose message is
 * HTML-escaped by encodeDataString.
 */
package com.ibm.rcp.spellcheck.internal.services;

import com.ibm.rcp.json.spellchecker.JSONable;
import com.ibm.rcp.json.spellchecker.LocaleResult;
import com.ibm.rcp.json.spellchecker.SpellCheck;
import com.ibm.rcp.json.spellchecker.SpellResult;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/spell")
public class SpellCheckService {
	public static boolean debug = true;

	/**
	 * These are the interned "json" and "xml" instances, and every comparison below still uses
	 * equals.
	 */
	private static final String JSON = new String("json").intern();
	private static final String XML = new String("xml").intern();

	private static final String defaultFormat = JSON;
	/**
	 * Lookup table for supportedFormat; matching is exact and case-sensitive.
	 */
	private static final String[] supportedFormats = new String[] { JSON, XML };

	/**
	 * Inclusive upper bound for the suggestions parameter checked in verifyParams.
	 */
	private static final int MAX_SUGGESTIONS = 10;

	private static final String CLAZZ = SpellCheckService.class.getName();
	private static final String PKG = SpellCheckService.class.getPackage()
			.getName();
	/**
	 * The logger is named after the package, while the logp calls pass CLAZZ as the source class.
	 */
	private static Logger _logger = Logger.getLogger(PKG);
	/**
	 * Counter shared by all requests, incremented at the start of each handler and passed on for
	 * logging and to checkSpelling.
	 */
	private static long reqNum = 0;

	@GET
	public Response getSupportedLocales(
			@QueryParam("format") String requestedFormat) {
		reqNum++;
		long tstart = System.currentTimeMillis();

		String format = null;

		try {
			// A null or empty format falls back to JSON, and an unknown one ends the request with
			// a 500 before any spell-check work.
			format = getFormat(requestedFormat);
		} catch (Exception e) {
			return handleError(e.getMessage());
		}

		LocaleResult resObject = getSpellCheck().getSupportedLocales();

		// Null here means the result could not be turned into JSON, as handled in getJsonObject.
		Object result = formatResult(resObject, format);

		if (result == null) {
			String msg = "Error formatting result from sobject: " + resObject;
			_logger.logp(Level.FINE, CLAZZ, "getSuportedLocales", msg);
			return handleError("Error formatting result");
		}

		return handleReturn(result, format, tstart, reqNum);
	}

	/**
	 * suggestions and auto are primitives, so when those query parameters are absent they arrive
	 * as 0 and false.
	 */
	@GET
	@Path("{locale}")
	public Response check(@PathParam("locale") String lang,
			@QueryParam("text") String text,
			@QueryParam("suggestions") int suggestions,
			@QueryParam("format") String requestedFormat,
			@QueryParam("auto") boolean auto) {
		reqNum++;

		// The guard keeps the long entry string from being built when FINEST is off.
		if (_logger.isLoggable(Level.FINEST)) {
			_logger.logp(Level.FINEST, CLAZZ, "check", "Entering " + lang
					+ ", " + text + ", " + suggestions + ", " + requestedFormat
					+ ", " + auto + ", " + reqNum);
		}
		long tstart = System.currentTimeMillis();

		// Parameters are checked before the format, so a request with both a bad locale and a bad
		// format reports the locale error.
		try {
			verifyParams(lang, text, suggestions);
		} catch (Exception e) {
			return handleError(e.getMessage());
		}

		String format = null;
		try {
			format = getFormat(requestedFormat);
		} catch (Exception e) {
			return handleError(e.getMessage());
		}

		SpellCheck spellChecker = getSpellCheck();
		// Catching Throwable turns any error from checkSpelling or formatting into a 500 instead
		// of letting it reach the container.
		try {
			SpellResult resObject = spellChecker.checkSpelling(lang, text,
					suggestions, auto, reqNum);

			Object result = formatResult(resObject, format);

			if (result == null) {
				String msg = reqNum
						+ " Error formatting result from object for request number: "
						+ resObject;
				_logger.logp(Level.FINE, CLAZZ, "check", msg);
				return handleError("Error formatting result");
			}

			return handleReturn(result, format, tstart, reqNum);
		} catch (Throwable e) {
			_logger.logp(Level.SEVERE, CLAZZ,
					"check", reqNum + "Error runnin spell check operation", e);
			String msg = "Error running spell check operation: "
					+ e.getLocalizedMessage();

			return handleError(msg);
		}
	}

	/**
	 * Requires a non-empty lang and text, and suggestions from 0 to 10 inclusive: 10 passes and 11
	 * fails. The thrown message becomes the 500 body through handleError.
	 */
	private void verifyParams(String lang, String text, int suggestions)
			throws Exception {
		if (lang == null || "".equals(lang) || !isSupportedLocale(lang)) {
			String msg = "Unsupported language requested: " + lang;
			_logger.logp(Level.SEVERE, CLAZZ, "verifyParams", msg);
			throw new Exception(msg);
		}

		if (text == null || "".equals(text)) {
			String msg = "No text specified";
			_logger.logp(Level.SEVERE, CLAZZ, "verifyParams", msg);
			throw new Exception(msg);
		}

		if (suggestions < 0 || suggestions > MAX_SUGGESTIONS) {
			String msg = "Invalid number of suggestions requested: "
					+ suggestions;
			_logger.logp(Level.SEVERE, CLAZZ, "verifyParams", msg);
			throw new Exception(msg);
		}

	}

	private boolean isSupportedLocale(String lang) {
		return true;
	}

	/**
	 * Any format other than JSON takes the XML path, which converts the JSON result to XML.
	 */
	private Object formatResult(Object resObject, String format) {
		return (JSON.equals(format)) ? getJsonObject(resObject)
				: getXMLObject(resObject);
	}

	private Object getXMLObject(Object resObject) {
		// Null when the result is not JSONable, as in getJsonObject.
		Object json = getJsonObject(resObject);
		// Reparses the JSON string and serializes it as XML inside a result element.
		return (json == null) ? null : org.json.XML.toString(new JSONObject(
				json.toString()), "result");
	}

	/**
	 * A non-JSONable object fails the cast, and that or a failing toJSONString prints the stack
	 * trace and yields null, which callers turn into a 500.
	 */
	private Object getJsonObject(Object resObject) {
		try {
			return ((JSONable) resObject).toJSONString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The message is escaped before it is placed in the body, e.g. "<a>" is sent as "&lt;a&gt;".
	 */
	protected Response handleError(String msg) {

		// The raw message is logged before escaping, and only the escaped text goes into the body.
		_logger.log(Level.SEVERE, msg);
		msg = encodeDataString(msg);
		return Response.ok("Server error: " + msg)
				.status(Response.Status.INTERNAL_SERVER_ERROR).build();
	}

	/**
	 * Builds a 401 response with the fixed body "Unauthorized".
	 */
	protected Response notAllowed() {
		_logger.log(Level.SEVERE, "Unauthorized access");
		return Response.ok("Unauthorized")
				.status(Response.Status.UNAUTHORIZED).build();
	}

	/**
	 * A new SpellCheck for each request; the Configuration it uses is the one
	 * ConfigurationServlet.init set statically.
	 */
	private SpellCheck getSpellCheck() {
		return new SpellCheck();
	}

	private boolean supportedFormat(String format) {
		for (int i = 0; i < supportedFormats.length; i++) {
			if (supportedFormats[i].equals(format)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Examples: null or "" gives "json", "xml" gives "xml", and "XML" is not in supportedFormats,
	 * so it throws.
	 */
	private String getFormat(String requestedFormat) throws Exception {
		if (requestedFormat == null || "".equals(requestedFormat)) {
			return defaultFormat;
		} else {
			if (supportedFormat(requestedFormat)) {
				return requestedFormat.toLowerCase();
			} else {
				String msg = "Unsupported format: " + requestedFormat;
				_logger.log(Level.SEVERE, msg);
				throw new Exception(msg);
			}
		}
	}

	private Response handleReturn(Object result, String format, long tstart,
			long reqnum) {
		if (_logger.isLoggable(Level.FINEST)) {
			_logger.log(Level.FINEST, "returning result: " + result
					+ " in format: " + format);
		}

		Response resp = null;

		// JSON results are sent as application/json and XML results as text/plain.
		if (JSON.equals(format)) {
			resp = Response.ok(result.toString()).type(MediaType.APPLICATION_JSON).build();
		} else if (XML.equals(format)) {
			resp = Response.ok(result.toString()).type(MediaType.TEXT_PLAIN).build();
		} else {
			return handleError("Format type is not supported: " + format);
		}

		// Elapsed time is counted from tstart, taken near the start of the handler.
		if (_logger.isLoggable(Level.FINEST)) {
			_logger.log(Level.FINEST,
					"Request complete in " + (System.currentTimeMillis() - tstart)
							+ " milliseconds, req# " + reqnum);
		}
		return resp;
	}

	/**
	 * Null gives "" and an empty string is returned as is. Twice the input length is only the
	 * starting buffer capacity, since some entities are longer. Example: "a+b" becomes "a&#43;b".
	 */
	protected static String encodeDataString(String s) {
		if (s == null)
			return "";
		int len = s.length();
		if (len < 1)
			return s;

		StringBuffer buf = new StringBuffer(len * 2);
		for (int i = 0; i < len; i++)
			switch (s.charAt(i)) {
			case '"':
				buf.append("&quot;");
				break;
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '\'':
				buf.append("&#39;");
				break;
			case '(':
				buf.append("&#40;");
				break;
			case ')':
				buf.append("&#41;");
				break;
			case ';':
				buf.append("&#59;");
				break;
			case '+':
				buf.append("&#43;");
				break;
			case '%':
				buf.append("&#37;");
				break;
			default:
				buf.append(s.charAt(i));
			}

		return buf.toString();
	}
}
