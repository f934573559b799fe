/*
 * Tests SimpleGoogleSearch against one local HTTP server, which the JVM's proxy settings route its
 * requests to. The server picks a body from the shared pages map by the request's start value and
 * answers 500 when none is stored. Before each test, starts 0, 8, 16 and 24 hold pages with null
 * responseData, and tests overwrite some of them with page.
 */
package edu.dorviren.cpsc.googlex;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** ********************************************************************************
 * Serves each test's search pages, by start, through the JVM's proxy
 * ******************************************************************************** */
public class SimpleGoogleSearchTest
{
	/**
	 * Keyed by start as a decimal string; static because the handler built once in serve reads it.
	 */
	private static final Map<String, String> pages = new HashMap<>();
	private final SimpleGoogleSearch search = new SimpleGoogleSearch();

	@BeforeClass
	public static void serve() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back for the proxy setting below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// Only the text from start= onward becomes its digits, so the key is the bare number
			// only when start leads the query.
			String page = pages.get(exchange.getRequestURI().getQuery().replaceAll("start=(\\d+).*", "$1"));
			if (page == null) {
				exchange.sendResponseHeaders(500, -1);
			} else {
				// The character count serves as byte length because every page here is ASCII.
				exchange.sendResponseHeaders(200, page.length());
				exchange.getResponseBody().write(page.getBytes());
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@Before
	public void clearPages()
	{
		pages.clear();
		// Start 32 and beyond has no entry, so such requests get a 500.
		for (int start = 0; start < 32; start += 8) {
			pages.put("" + start, "{\"responseData\":null}");
		}
	}

	// A null snippet stands for a null entry.
	private static void page(int start, String count, String... snippets)
	{
		StringJoiner results = new StringJoiner(",");
		for (String snippet : snippets) {
			results.add(snippet == null ? "null" : "{\"content\":\"" + snippet + "\"}");
		}
		pages.put("" + start, "{\"responseData\":{\"results\":[" + results + "],\"cursor\":{\"estimatedResultCount\":\"" + count + "\"}}}");
	}

	@Test
	public void searchGathersPagesInOrder()
	{
		page(0, "4", "a", "b");
		page(8, "4", "c");
		page(24, "4", "d");
		// Page 16 keeps its null responseData, yet d from page 24 still lands at index 3.
		assertTrue(search.doSearch("two words"));
		assertEquals(4, search.getNumResults());
		assertEquals("c", search.getSnippetAt(2));
		assertEquals("d", search.getSnippetAt(3));
	}

	@Test
	public void hitCountComesFromFirstPageWithResults()
	{
		page(8, "7", "a");
		page(16, "9", "b");
		search.doSearch("q");
		assertEquals(7, search.getHitCount());
	}

	@Test
	public void snippetIsReadByIndex()
	{
		page(0, "2", "a", "b");
		search.doSearch("q");
		assertEquals("b", search.getSnippetAt(1));
	}

	@Test
	public void nullEntriesAreSkipped()
	{
		page(0, "3", null, "x");
		page(8, "4", "y", null, "z");
		assertTrue(search.doSearch("q"));
		assertEquals(2, search.getNumResults());
		assertEquals("z", search.getSnippetAt(1));
		assertEquals(4, search.getHitCount());
	}

	@Test
	public void failureKeepsPagesReadAndNewSearchResets()
	{
		// Page 8 now answers 500, so the search fails after reading page 0.
		pages.remove("8");
		page(0, "2", "a");
		assertFalse(search.doSearch("q"));
		assertEquals(1, search.getNumResults());
		assertEquals(2, search.getHitCount());
		assertEquals("", search.getSnippetAt(1));
		pages.clear();
		assertFalse(search.doSearch("q"));
		assertEquals(0, search.getNumResults());
		assertEquals(0, search.getHitCount());
		assertNull(search.getSnippetAt(0));
	}
}
