/*
 * These unit tests pin how Xparse builds a tree of Node objects and how find walks it with one
 * 1-based index per path segment, plus ObjectList's split and join. They show that prefixed names
 * match by local name and that a repeated attribute keeps its last value. Entities are decoded in
 * text and attributes but not inside CDATA. Comments, self-closing tags and text are kept as child
 * nodes.
 */
package com.priberex.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ObjectList;

public class XparseTest {
    static Node parse(String xml) {
        return new Xparse().parse(xml);
    }

    /**
     * For example, ("t/a/b", 1, 2, 1) is the first b inside the second a of the first t.
     */
    static String text(Node root, String path, int... indices) {
        return root.find(path, indices).getCharacters();
    }

    @Test
    public void readsNestedElementsByPathAndIndex() {
        Node root = parse("<?xml version=\"1.0\"?>\r\n<!DOCTYPE t [<!ELEMENT t ANY>]>\r\n"
                + "<t>\r\n <a><b>one</b><x:b>two</x:b></a>\n <a><b>three</b></a>\n</t>\n");
        // x:b counts as the second b.
        assertEquals("two", text(root, "t/a/b", 1, 1, 2));
        assertEquals("three", text(root, "t/a/b", 1, 2, 1));
        // The second a holds only one b, so index 2 finds nothing.
        assertNull(root.find("t/a/b", new int[] {1, 2, 2}));
        assertNull(root.find("t/c", new int[] {1, 1}));
        assertEquals(0, root.uid);
        assertEquals("element", ((Node) root.index.get(1)).type);
    }

    @Test
    public void readsAttributesEntitiesAndCdata() {
        Node root = parse("<a x=\"1\" y='it&apos;s \"so\"' x=\"2\">&lt;b&gt; &quot;&amp;lt;&quot;<![CDATA[ <raw>&amp;]]></a>");
        Node a = root.find("a", new int[] {1});
        // x appears twice, and the later value "2" wins.
        assertEquals("2", a.attributes.get("x"));
        // A single-quoted value may hold double quotes, and &apos; becomes an apostrophe.
        assertEquals("it's \"so\"", a.attributes.get("y"));
        // The decoded text stops before the CDATA, and &amp;lt; decodes only once, to &lt;.
        assertEquals("<b> \"&lt;\"", a.getCharacters());
        assertEquals(" <raw>&amp;", ((Node) a.contents.get(1)).value);
    }

    @Test
    public void keepsCommentsAndSelfClosingTags() {
        Node root = parse("<a><!-- note --><b/><c k=\"v\"/>text</a>");
        Node a = root.find("a", new int[] {1});
        assertEquals("comment", ((Node) a.contents.get(0)).type);
        assertEquals(" note ", ((Node) a.contents.get(0)).value);
        assertEquals(0, a.find("b", new int[] {1}).contents.size());
        // an element with no children: no child to find, and empty text
        assertNull(a.find("b/x", new int[] {1, 1}));
        assertEquals("", parse("<e></e>").find("e", new int[] {1}).getCharacters());
        assertEquals("v", a.find("c", new int[] {1}).attributes.get("k"));
        // The text is child 3, after the comment, b and c.
        assertEquals("text", ((Node) a.contents.get(3)).value);
        // a short document: its only tag closes itself
        assertEquals(0, parse("<e/>").find("e", new int[] {1}).contents.size());
        // The document root holds two nodes here, one more than its single element.
        assertEquals(1, parse("<e>x</e>\n").contents.size() - 1);
    }

    @Test
    public void objectListSplitsAndJoins() {
        ObjectList list = new ObjectList();
        list.split("a,,b", ",");
        assertEquals(3, list.size());
        assertEquals("", list.get(1));
        // The separator goes only between items, and the empty middle item stays.
        assertEquals("a;;b", list.join(";"));
        list.split("", ",");
        // Empty content still gives one empty item.
        assertEquals(1, list.size());
    }
}
