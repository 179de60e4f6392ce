/*
 * A list of objects held in one Vector, addressed by position. Besides get and insert, put sets
 * one field of a Node stored at an index, split refills the list with the pieces of a string, and
 * join turns the items back into one string.
 */
package unnamed;

import com.priberex.utils.Node;

import java.util.Hashtable;
import java.util.Vector;

public final class ObjectList {

    private Vector items = new Vector();

    public final Object get(int index) {
        return items.elementAt(index);
    }

    public final void insert(Object item, int index) {
        items.insertElementAt(item, index);
    }

    /**
     * Casts the element at index to Node, so that element must be a Node. The field name is
     * compared with == (identity), so it only matches the literal constants shown. Any other name
     * leaves the node unchanged.
     */
    public final void put(Object item, int index, String field) {
        Node node=(Node)items.elementAt(index);
        if (field == "name") {
            node.name = (String) item;
        } else if (field == "attributes") {
            node.attributes = (Hashtable) item;
        } else if (field == "contents") {
            node.contents = (ObjectList) item;
        } else if (field == "value") {
            node.value = (String) item;
        }
    }

    public final int size() {
        return items.size();
    }

    /**
     * Clears the list before splitting, so earlier items are lost. Adjacent or trailing delimiters
     * give empty pieces: "a,,b" split on "," yields "a", "", "b".
     */
    public final void split(String content, String delimiter) {
        items.removeAllElements();
        int pos = 0, start = 0, len = delimiter.length();

        while ((pos = content.indexOf(delimiter, start)) != -1) {
            items.addElement(content.substring(start, pos));
            start = pos + len;
        }
        // The text after the last delimiter is always added, so a string with no delimiter gives
        // one item, and an empty string gives one empty item.
        items.addElement(content.substring(start));
    }

    public final String join(String separator) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            result.append(items.elementAt(i));
            // The separator goes only between items: "a", "b" joined with "-" give "a-b", and an
            // empty list gives "".
            if (i < items.size() - 1) {
                result.append(separator);
            }
        }
        return result.toString();
    }
}
