/*
 * Checks that HtmlTable2J, from a page string or file, returns the table after the given text as
 * rows of cell strings, keeping inner markup and dropping an unclosed last row.
 */
package com.teltelio.htmlTable2J;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class HtmlTable2JTest {

	/**
	 * The uppercase TABLE tag, th cells and trailing open row exercise case, header cells and
	 * unclosed rows.
	 */
	static final String PAGE = "<h1>Scores</h1><TABLE id=\"s\"><tr><th>Team</th><th>Pts</th></tr>\n"
			+ "<tr><td class=\"t\">PSV</td><td><b>82</b></td></tr><tr><td>open row</td></TABLE>";

	@Test
	public void readsTheClosedRowsOfTheTableAfterTheIndexFromAStringOrAFile() throws Exception {
		List<List<String>> rows = List.of(List.of("Team", "Pts"), List.of("PSV", "<b>82</b>"));
		assertEquals(rows, new HtmlTable2J(PAGE).getTable("Scores"));
		File file = File.createTempFile("table", ".html");
		Files.write(file.toPath(), PAGE.getBytes());
		assertEquals(rows, new HtmlTable2J(file).getTable("Scores"));
	}

	/**
	 * The timeout makes a read that never ends fail.
	 */
	@Test(timeout = 5000)
	public void aPageWithoutATableGivesNoRowsAndAnUnclosedTableEndsWithTheText() {
		assertEquals(List.of(), new HtmlTable2J("<h1>Scores</h1><p>none</p>").getTable("Scores"));
		assertEquals(List.of(List.of("PSV")), new HtmlTable2J("<table><tr><td>PSV</td></tr>").getTable("Scores"));
	}
}
