// Searches for the words given and prints what SimpleGoogleSearch found.
import edu.dorviren.cpsc.googlex.SimpleGoogleSearch;

public class Search
{
	public static void main(String[] args)
	{
		SimpleGoogleSearch search = new SimpleGoogleSearch();
		// All arguments join into one query with single spaces; the counts and snippets below
		// print whether or not the search succeeded.
		System.out.println(search.doSearch(String.join(" ", args)) ? "Search succeeded" : "Search failed");
		System.out.println("Hit count: " + search.getHitCount());
		System.out.println("Results: " + search.getNumResults());
		for (int i = 0; i < search.getNumResults(); i++) {
			System.out.println(search.getSnippetAt(i));
		}
	}
}
