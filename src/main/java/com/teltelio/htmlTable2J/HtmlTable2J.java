/*
 * Turns the cells of one HTML table into rows of strings, from markup given as text, read from a
 * file or fetched from a URL. getTable finds the first table at or after indexStr and walks its
 * characters with a five-state scanner that looks for row starts, cell tags, the end of each
 * cell's opening tag and the cell's closing tag. Cell text is kept as written, nested markup
 * included.
 */
package com.teltelio.htmlTable2J;

import com.teltelio.connectors.FileConnector;
import com.teltelio.connectors.UrlConnector;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlTable2J {

	private String html;

	public HtmlTable2J (String html) {
		this.html = html;
	}

	public HtmlTable2J (File htmlFile) throws IOException {

		FileConnector fc = new FileConnector(htmlFile);
		this.html = fc.getData();
	}

	public HtmlTable2J (URL htmlUrl) throws IOException {
		UrlConnector uc = new UrlConnector(htmlUrl);
		this.html = uc.getData();
	}

	public ArrayList<ArrayList<String>> getTable (String indexStr) {

		ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
		ArrayList<String> line = new ArrayList<String>();

		boolean finished = false;

		while(!finished) {

			// If indexStr is absent, indexOf gives -1, which searches from the start; if no table
			// follows, there are no rows.
			Matcher tableStart = Pattern.compile("<table", Pattern.CASE_INSENSITIVE).matcher(html);
			int bi = tableStart.find(Math.max(html.indexOf(indexStr), 0)) ? tableStart.start() : -1;
			if (bi < 0)
				return array;
			char[] cs = new char[html.length() - bi];
			html.getChars(bi, html.length(), cs, 0);

			StringBuffer actual = new StringBuffer();
			int part = 0;

			// States: 0 waits for <tr or </table, 1 for the first <td or <th, 2 for the > ending
			// that tag, 3 collects cell text up to </td or </th, 4 waits for the next cell, </tr
			// or </table; all matching is case-insensitive on the buffered text.
			for (int i = 0; i < cs.length && !finished; i++) {
				switch (part) {

					// <TABLE >...</TABLE>
				case 0:

					actual.append(cs[i]);

					// found <TR
					if (actual.toString().toLowerCase().contains("<tr")) {
						actual.delete(0, actual.length());
						part = 1;
					// found </TABLE
					} else if (actual.toString().toLowerCase().contains("</table")) {
						finished = true;
					}
					break;

					// <TD or <TH
				case 1:
					actual.append(cs[i]);
					if (actual.toString().toLowerCase().contains("<td") || actual.toString().toLowerCase().contains("<th")) {
						actual.delete(0, actual.length());
						part = 2;
					}
					break;

					// <TD or <TH tag close
				case 2:
					actual.append(cs[i]);
					if (actual.toString().toLowerCase().contains(">")) {
						actual.delete(0, actual.length());
						part = 3;
					}
					break;

					// </TD or </TH
				case 3:
					actual.append(cs[i]);
					if (actual.toString().toLowerCase().contains("</td") || actual.toString().toLowerCase().contains("</th")) {
						// Drops the four characters of the closing tag, so "Ajax</td" gives
						// "Ajax".
						line.add(actual.substring(0, actual.length() - 4));
						actual.delete(0, actual.length());
						part = 4;
					}
					break;

					// New <TD or <TH or </TR
				case 4:
					actual.append(cs[i]);

					if(actual.toString().toLowerCase().contains("<td") || actual.toString().toLowerCase().contains("<th")) {
						actual.delete(0, actual.length());
						part = 2;
					} else if (actual.toString().toLowerCase().contains("</tr")) {
						// A row is kept only when its </tr is reached; cells of a row ended by
						// </table are dropped.
						array.add(line);
						line = new ArrayList<String>();
						actual.delete(0, actual.length());
						part = 0;						
					} else if (actual.toString().toLowerCase().contains("</table")) {
						finished = true;
					}

					break;						

				default:
					break;

				}

			}
			// The text has been read to its end: a table left open there ends with it.
			finished = true;
		}
		

		return array;
	}
}
