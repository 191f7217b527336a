/*
 * Tests Dic on a small property text with comment and blank lines, dotted names that form a tree
 * of nodes, backslash escapes, a line with no '=', numbered %p parameters, UTF-8 byte input and a
 * repeated key.
 */
package com.tellelor.dic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DicTest {
	/**
	 * The text holds a backslash-n and a double backslash, which must read back as a newline and a
	 * single backslash; FooterButton.CHAT has no '=' at all.
	 */
	private static final String TEXT = "# comment\n"
			+ "\n"
			+ "NETWORK_DIALOG=Network\n"
			+ "NETWORK_DIALOG.MESSAGE=Line one\\nLine two \\\\ end\n"
			+ "FooterButton.HELP=vh://help\n"
			+ "FooterButton.HELP.Icon=icon_help\n"
			+ "FooterButton.ABOUT=vh://about\n"
			+ "FooterButton.CHAT\n"
			+ "LENGTH_VIOLATED=Từ <%p0> đến <%p1> ký tự\n"
			+ "MONTH.1=Tháng 1\n";

	@Test
	public void readsDottedPathsInOrderAndMissingNamesGiveNull() throws Exception {
		Dic dic = new Dic(new StringReader(TEXT));

		assertEquals("Network", dic.getString("NETWORK_DIALOG"));
		assertEquals("Line one\nLine two \\ end", dic.getString("NETWORK_DIALOG.MESSAGE"));
		assertEquals("icon_help", dic.getChild("FooterButton").getChild("HELP").getString("Icon"));
		assertEquals("Tháng 1", dic.getString("MONTH.1"));

		List<String> names = new ArrayList<>();
		for (DicNode node : dic.getChild("FooterButton").getChildList())
			names.add(node.getNodeName() + "=" + node.getValue());
		// The children keep the order of the file, and CHAT's value is null because its line gives
		// no value.
		assertEquals(List.of("HELP=vh://help", "ABOUT=vh://about", "CHAT=null"), names);
		assertEquals(0, dic.getChild("FooterButton.CHAT").getChildList().size());

		assertNull(dic.getString("MISSING"));
		// Here the middle name is missing, and the lookup still gives null instead of failing.
		assertNull(dic.getChild("FooterButton.MISSING.Icon"));
		assertNull(dic.getString("FooterButton.CHAT"));
	}

	@Test
	public void fillsParametersAndReadsUtf8Streams() throws Exception {
		Dic dic = new Dic(new ByteArrayInputStream(TEXT.getBytes(StandardCharsets.UTF_8)));

		assertEquals("Từ 6 đến 20 ký tự", dic.getString("LENGTH_VIOLATED", "6", "20"));
		// With one argument only <%p0> is replaced, and <%p1> is left exactly as written.
		assertEquals("Từ 6 đến <%p1> ký tự", dic.getString("LENGTH_VIOLATED", "6"));
		assertNull(dic.getString("MISSING", "6", "20"));
	}

	@Test
	public void repeatedEntryKeepsTheLastValueAndTheFirstPlace() throws Exception {
		Dic dic = new Dic(new StringReader("1=LOGIN\n2=PING\n1=LOGIN_EX\n"));

		assertEquals(2, dic.getChildList().size());
		// The repeated key 1 stays first, ahead of 2, but takes the later value LOGIN_EX.
		assertEquals("1", dic.getChildList().get(0).getNodeName());
		assertEquals("LOGIN_EX", dic.getChildList().get(0).getValue());
	}
}
