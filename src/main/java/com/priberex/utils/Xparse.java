package com.priberex.utils;

import java.util.Hashtable;

import unnamed.ObjectList;

/**
 * uidCounter and nodeIndex are static, so every Xparse instance and Node.newElement share them.
 */
public class Xparse {

	public static int uidCounter = 0;

	public static ObjectList nodeIndex = new ObjectList();

	/**
	 * Internal convenience function for string slicing
	 */
	private static String slice(String str, int x, int y) {
		// Passing the text's full length as y always takes the else branch, returning
		// substring(x). Callers rely on this to take the rest of the text.
		if (str.length() > y) {
			return str.substring(x, y);
		} else {
			return str.substring(x);
		}
	}

	/**
	 * Parses XML text and returns the root of the node tree
	 */
	public Node parse(String s) {
		// Resetting here numbers each document's elements from 0, starting with the root.
		uidCounter = 0;
		nodeIndex = new ObjectList();
		ParseState state = new ParseState();
		state.text = stripHeader(s);
		Node root = Node.newRoot();
		root.name = "ROOT";
		root.contents = parseContent(state).children;
		// The root keeps this parse's index. A fresh list is installed so later newElement calls
		// do not add to it.
		root.index = nodeIndex;
		nodeIndex = new ObjectList();
		return (root);
	}

	/**
	 * Adds child nodes for each tag recursively parsed and for content between
	 * tags if appropriate. Returns state object with all remaining content
	 * after closing tag.
	 */
	public final ParseState parseContent(ParseState state) {
		// Ends when the text is used up, or earlier by returning once the closing tag of
		// state.tagName is found.
		while (state.text.length() != 0) {

			// check for tag indicator: <
			int nextTagPos = state.text.indexOf("<");
			// Any text before the next '<', or all remaining text if there is none, becomes a
			// chardata node. This includes whitespace between tags.
			if (nextTagPos != 0) {

				// extract character data up to the next tag
				int childNum = state.children.size();
				state.children.insert(Node.newChardata(), childNum);
				if (nextTagPos == -1) {
					state.children.put(unescape(state.text), childNum, "value");
					state.text = "";
				} else {
					state.children.put(unescape(slice(state.text, 0,
							nextTagPos)), childNum, "value");
					state.text = slice(state.text, nextTagPos, state.text
							.length());
				}

			} else {

				// Check tag type
				if (slice(state.text, 1, 2).equals("?")) {
					state = parseProcessingInstruction(state);
				} else if (slice(state.text, 1, 4).equals("!--")) {
					state = parseComment(state);
				} else if (slice(state.text, 1, 9).equals("![CDATA[")) {
					state = parseCdata(state);
				} else if (slice(state.text, 1, state.tagName.length() + 3)
						.equals("/" + state.tagName + ">")
						|| cleanName(slice(state.text, 1, state.tagName.length() + 3))
								.equals("/" + state.tagName)) {
					state.text = slice(state.text, state.tagName.length() + 3,
							state.text.length());
					// Cleared so the returned state carries no enclosing name back to the caller.
					state.tagName = "";
					return (state);
				} else {
					state = parseElement(state);
				}
			}
		}

		return (state);
	}

	/**
	 * Adds child nodes for tag type.
	 * 
	 * Tag types:
	 * 
	 * specified - opening-tag content closing-tag, e.g. <b> text </b>
	 * 
	 * implied - implied-tag, e.g. <empty-element/>
	 */
	public final ParseState parseElement(ParseState state) {
		String name;
		int tagEnd = state.text.indexOf(">");
		// A '/' just before '>' marks a self-closing tag. tagEnd moves back onto it so name and
		// attributes exclude it, and the skip below adds 2 to pass "/>".
		boolean implied = slice(state.text, tagEnd - 1, tagEnd).equals("/");
		if (implied) {
			tagEnd--;
		}

		// extract tag name and any attributes
		String tag = cleanValue(slice(state.text, 1, tagEnd));
		int attrBegin = tag.indexOf(" ");
		String attr = new String();
		if (attrBegin != -1) {
			name = tag.substring(0, attrBegin);
			attr = tag.substring(attrBegin + 1, tag.length());
		} else {
			name = tag;
		}

		// apply element node to node tree
		int childNum = state.children.size();
		// Created before the contents are parsed, so an element's uid is lower than those of its
		// descendants.
		state.children.insert(Node.newElement(), childNum);
		state.children.put(cleanName(name), childNum, "name");

		// apply attributes to node
		if (attr.length() > 0) {
			state.children.put(parseAttributes(attr), childNum, "attributes");
		}

		// extract content and add children
		if (!implied) {
			ParseState newState = new ParseState();
			newState.text = slice(state.text, tagEnd + 1, state.text.length());
			// The raw name, not the cleaned one, is what the closing tag is matched against.
			newState.tagName = name;
			ParseState tempState = parseContent(newState);
			state.children.put(tempState.children, childNum, "contents");
			// Text after the child's closing tag becomes this level's remaining text.
			state.text = tempState.text;
		} else {
			state.text = slice(state.text, tagEnd + 2, state.text.length());
		}

		return state;
	}

	/**
	 * Adds child node for processing instruction tag
	 * 
	 */
	public final ParseState parseProcessingInstruction(ParseState state) {
		int tagEnd = state.text.indexOf("?>");
		String pi = slice(state.text, 2, tagEnd);

		int childNum = state.children.size();
		state.children.insert(Node.newPi(), childNum);
		state.children.put(pi, childNum, "value");
		state.text = slice(state.text, tagEnd + 2, state.text.length());

		return state;
	}

	/**
	 * Adds child node for comment tag
	 */
	public final ParseState parseComment(ParseState state) {
		int tagEnd = state.text.indexOf("-->");
		// Skips the 4 characters of "<!--"; the body is stored as is.
		String comment = slice(state.text, 4, tagEnd);

		int childNum = state.children.size();
		state.children.insert(Node.newComment(), childNum);
		state.children.put(comment, childNum, "value");
		state.text = slice(state.text, tagEnd + 3, state.text.length());

		return state;
	}

	/**
	 * Adds child node for cdata tag
	 */
	public final ParseState parseCdata(ParseState state) {
		int tagEnd = state.text.indexOf("]]>");
		// "<![CDATA[" is 9 characters. CDATA text is not unescaped, unlike other character data.
		String cdata = slice(state.text, 9, tagEnd);

		int childNum = state.children.size();
		state.children.insert(Node.newChardata(), childNum);
		state.children.put(cdata, childNum, "value");
		state.text = slice(state.text, tagEnd + 3, state.text.length());

		return state;
	}

	/**
	 * Returns a hashtable of attributes with attribute name as hash key
	 */
	public final Hashtable parseAttributes(String attr) {
		// Each pass consumes one name="value" pair. A repeated name keeps the last value, because
		// Hashtable.put replaces it.
		Hashtable attributes = new Hashtable();

		// extract attribute pairs into attributes object
		while (true) {
			int attrEqualPos = attr.indexOf("=");
			if (attr.length() == 0 || attrEqualPos == -1) {
				break; // check for end of attributes and break out of loop
			}
			int attrQuoteA = attr.indexOf("'");
			int attrQuoteB = attr.indexOf("\"");
			int quotePos = 0;
			String quoteChar = new String();
			// The value is delimited by whichever quote character appears first in the remaining
			// text.
			if ((attrQuoteA < attrQuoteB && attrQuoteA != -1)
					|| attrQuoteB == -1) {
				quotePos = attrQuoteA;
				quoteChar = "'";
			}
			if ((attrQuoteB < attrQuoteA || attrQuoteA == -1)
					&& attrQuoteB != -1) {
				quotePos = attrQuoteB;
				quoteChar = "\"";
			}
			int attrPairEndPos = attr.indexOf(quoteChar, quotePos + 1);
			String attrValue = attr.substring(quotePos + 1, attrPairEndPos);
			String attrName = cleanName(attr.substring(0, attrEqualPos));
			attributes.put(attrName, unescape(attrValue));
			// Continue after the closing quote so the next pair starts fresh.
			attr = attr.substring(attrPairEndPos + 1, attr.length());
		}

		return (attributes);
	}

	/**
	 * Strip DTD and XML header
	 */
	public static String stripHeader(String xml) {

		// Normalise line endings to \n
		ObjectList chunks = new ObjectList();
		// "\r\n" is replaced first, so it becomes one newline, not two.
		chunks.split(xml, "\r\n");
		chunks.split(chunks.join("\n"), "\r");
		xml = chunks.join("\n");

		// Strip the XML tag
		int xmlStart = xml.indexOf("<");
		// Only a declaration at the first '<' is removed, cut through the first "?>".
		if (xml.substring(xmlStart, xmlStart + 3).equals("<?x")
				|| xml.substring(xmlStart, xmlStart + 3).equals("<?X"))
			xml = xml.substring(xml.indexOf("?>") + 2, xml.length());

		// Strip DTD
		int dtdStart = xml.indexOf("<!DOCTYPE");
		if (dtdStart != -1) {
			int dtdEnd = xml.indexOf(">", dtdStart) + 1;
			int dtdInline = xml.indexOf("[", dtdStart);
			// A '[' before the DOCTYPE's first '>' opens an internal subset, so the cut runs
			// through "]>" instead.
			if (dtdInline < dtdEnd && dtdInline != -1) {
				dtdEnd = xml.indexOf("]>", dtdStart) + 2;
			}
			xml = xml.substring(dtdEnd, xml.length());
		}

		return (xml);
	}

	/**
	 * Replace problem encodings in XML tag names
	 */
	public static String cleanName(String s) {
		// Removes every newline, space and tab: "a b" gives "ab".
		ObjectList chunks = new ObjectList();
		chunks.split(s, "\n");
		chunks.split(chunks.join(""), " ");
		chunks.split(chunks.join(""), "\t");
		return (chunks.join(""));
	}

	/**
	 * Replace problem encodings in XML tag values
	 */
	public static String cleanValue(String s) {
		// Each newline or tab becomes one space; runs are not collapsed, so "a\n\tb" gives "a  b".
		ObjectList chunks = new ObjectList();
		chunks.split(s, "\n");
		chunks.split(chunks.join(" "), "\t");
		return (chunks.join(" "));
	}

	/**
	 * Replace standard entities with intended parsed character
	 */
	public static String unescape(String s) {
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
		ObjectList chunks = new ObjectList();
		chunks.split(s, "&lt;");
		chunks.split(chunks.join("<"), "&gt;");
		chunks.split(chunks.join(">"), "&quot;");
		chunks.split(chunks.join("\""), "&apos;");
		chunks.split(chunks.join("'"), "&amp;");
		return (chunks.join("&"));
	}

	/**
	 * Parser state: remaining text, parsed children and enclosing tag name
	 */
	public static class ParseState {
		public String text = new String();
		public ObjectList children = new ObjectList();
		public String tagName = new String();
	}

}
