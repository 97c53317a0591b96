/*
 * Checks text against morfologik dictionaries read from the class path, one per locale, reporting
 * each misspelled word with its offset and suggestions and optionally building a corrected copy.
 * Dictionaries are read once and cached. When the shared Configuration enables pooling, Spellers
 * built on them are taken from and returned to per-locale pools under a lock on the pool map.
 * setConfiguration swaps the configuration and empties every pool. The locale list is built once
 * by probing each JVM locale for a dictionary resource.
 */
package com.ibm.rcp.json.spellchecker;

import java.io.IOException;
import java.net.URL;
import java.text.BreakIterator;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import morfologik.speller.Speller;
import morfologik.stemming.Dictionary;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks spelling with the speller dictionaries found on the class path.
 */
public class SpellCheck {

	private static final String CLAZZ = SpellCheck.class.getName();
	private static Logger _logger = Logger.getLogger(SpellCheck.class
			.getPackage().getName());

	// Language, then locale, e.g. en and en_US.
	private static final String DICTIONARY = "org/languagetool/resource/%s/hunspell/%s.dict";

	private static Configuration configuration;
	private static TreeSet<String> supportedLocales;
	private static final Map<String, Dictionary> dictionaries = new HashMap<String, Dictionary>();
	// A Speller is not thread-safe: each is used by one request at a time.
	private static final Map<String, Deque<Speller>> pools = new HashMap<String, Deque<Speller>>();

	public static void setConfiguration(Configuration config) {
		configuration = config;
		synchronized (pools) {
			pools.clear();
		}
	}

	public LocaleResult getSupportedLocales() {
		return new LocaleResult(findSupportedLocales());
	}

	/**
	 * Looks for each locale's dictionary the first time it is asked for.
	 */
	private static synchronized TreeSet<String> findSupportedLocales() {
		if (supportedLocales == null) {
			supportedLocales = new TreeSet<String>();
			for (Locale locale : Locale.getAvailableLocales()) {
				if (getDictionaryURL(locale.toString()) != null) {
					supportedLocales.add(locale.toString());
				}
			}
		}
		return supportedLocales;
	}

	public SpellResult checkSpelling(String lang, String text,
			int suggestions, boolean auto, long reqNum) throws IOException {
		// The static is read once so the speller is taken and returned under the same
		// configuration, even if setConfiguration runs in between.
		Configuration config = configuration;
		Speller speller = getSpeller(lang, config);
		try {
			JSONArray misspellings = new JSONArray();
			StringBuilder corrected = new StringBuilder(text);
			// shift is how far corrected has drifted from text, e.g. replacing "helo" (4 chars)
			// with "hello" (5) makes shift 1, so a later word at text offset 5 is edited at 6.
			int shift = 0;
			BreakIterator words = BreakIterator.getWordInstance();
			words.setText(text);
			for (int start = words.first(), end = words.next(); end != BreakIterator.DONE; start = end, end = words
					.next()) {
				String word = text.substring(start, end);
				// The word iterator also yields spaces and punctuation, so segments with no letter
				// are skipped before the speller sees them.
				if (!word.codePoints().anyMatch(Character::isLetter)
						|| !speller.isMisspelled(word)) {
					continue;
				}
				List<String> replacements = speller.findReplacements(word);
				// The offset refers to the original text, not the corrected copy, and the
				// suggestions are cut to the requested count.
				misspellings.put(new JSONObject().put("word", word)
						.put("offset", start).put("suggestions",
								replacements.subList(0, Math.min(suggestions,
										replacements.size()))));
				if (auto && !replacements.isEmpty()) {
					corrected.replace(start + shift, end + shift,
							replacements.get(0));
					shift += replacements.get(0).length() - word.length();
				}
			}
			_logger.logp(Level.FINE, CLAZZ, "checkSpelling", reqNum + " "
					+ misspellings.length() + " misspellings in " + lang);
			return new SpellResult(misspellings, auto ? corrected.toString()
					: null);
		} finally {
			// The finally block hands the speller back to the pool even when checking throws.
			putSpeller(lang, speller, config);
		}
	}

	private static URL getDictionaryURL(String lang) {
		// For en_US this builds org/languagetool/resource/en/hunspell/en_US.dict; a locale with no
		// underscore uses itself for both parts.
		return SpellCheck.class.getClassLoader().getResource(
				String.format(DICTIONARY, lang.split("_")[0], lang));
	}

	/**
	 * Reads a locale's dictionary the first time it is asked for.
	 */
	private static synchronized Dictionary getDictionary(String lang)
			throws IOException {
		Dictionary dictionary = dictionaries.get(lang);
		if (dictionary == null) {
			URL url = getDictionaryURL(lang);
			if (url == null) {
				throw new IllegalArgumentException("No dictionary for locale: "
						+ lang);
			}
			dictionary = Dictionary.read(url);
			dictionaries.put(lang, dictionary);
		}
		return dictionary;
	}

	private Speller getSpeller(String lang, Configuration config)
			throws IOException {
		// With no configuration, or with pooling off, each call builds a fresh Speller on the
		// cached dictionary.
		if (config != null && config.isUseSpellcheckPool()) {
			synchronized (pools) {
				Deque<Speller> pool = pools.get(lang);
				if (pool != null && !pool.isEmpty()) {
					return pool.pop();
				}
			}
		}
		return new Speller(getDictionary(lang));
	}

	/**
	 * Keeps the speller for a later request while the locale's pool holds fewer than poolSize.
	 */
	private void putSpeller(String lang, Speller speller, Configuration config) {
		if (config != null && config.isUseSpellcheckPool()) {
			synchronized (pools) {
				Deque<Speller> pool = pools.computeIfAbsent(lang,
						k -> new ArrayDeque<Speller>());
				// A pool size of zero or less keeps nothing, so each request then builds its own
				// speller.
				if (pool.size() < config.getPoolSize()) {
					pool.push(speller);
				}
			}
		}
	}
}
