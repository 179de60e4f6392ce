package com.priberex.utils;

import java.util.Hashtable;

import unnamed.ObjectList;

/**
 * Parse-tree node. Only element nodes get a uid and are registered in Xparse.nodeIndex; chardata,
 * pi and comment nodes get neither.
 */
public class Node
{
   
   public  String type;        // element, chardata, comment, processing instruction
   
   public  String name;        // element tag name
     
   public  Hashtable attributes;    // hashtable with attribute value, name as key

   public  String value;      // character data, processing instruction and comment

   public  ObjectList contents;   // array of child nodes

   public  int uid;            // unique identifier

   public  ObjectList index;      // nodes stored by uid for fast lookup  
       
	/**
	 * Construct new element node
	 */
	public static Node newElement() {
		Node newNode = new Node();
		newNode.type = "element";
		newNode.name = new String();
		newNode.attributes = new Hashtable();
		newNode.contents = new ObjectList();
		// Xparse.parse resets the shared static counter to 0, so uids are unique only within one
		// parse. The root takes uid 0.
		newNode.uid = Xparse.uidCounter++;
		Xparse.nodeIndex.insert(newNode, newNode.uid);
		return (newNode);
	}

	/**
	 * Construct new root node
	 */
	public static Node newRoot() {
		return (newElement());
	}

	/**
	 * Construct new character data node
	 */
	public static Node newChardata() {
		Node newNode = new Node();
		newNode.type = "chardata";
		newNode.value = new String();
		return (newNode);
	}

	/**
	 * Construct new processing instruction
	 */
	public static Node newPi() {
		Node newNode = new Node();
		newNode.type = "pi";
		newNode.value = new String();
		return (newNode);
	}

	/**
	 * Construct new comment node
	 */
	public static Node newComment() {
		Node newNode = new Node();
		newNode.type = "comment";
		newNode.value = new String();
		return (newNode);
	}

	/**
	 * Returns characters from child node of type chardata
	 */
	public String getCharacters() {
		// Returns only the first child's value. Text split by a comment or CDATA section yields
		// just its first piece, and an element with no children has the empty text.
		if (contents.size() == 0)
			return ("");
		Node child = (Node) contents.get(0);
		return (child.value);
	}
	
	/**
	 * Extract Node by slash separated tag path, e.g. 'parent/child'
	 */
	public Node find(String path, int[] indices) {
		Node step = this;
		ObjectList chunks = new ObjectList();
		chunks.split(path, "/");
		// indices needs one entry per path segment: indices[i] selects the match for segment i.
		for (int i = 0; i < chunks.size(); i++) {
			step = Node.findChild(step, (String) chunks.get(i), indices[i]);
			if (step == null)
				return (null);
		}
		return (step);
	}
	
	/**
	 * Extract child node with provided tag name and index value
	 */
	public static Node findChild(Node parent, String name, int index) {
		// For any index of 1 or more, index counts matches from 1: index 2 returns the second
		// child whose local name matches.
		int occurrance = 0;
		int childPos = 0;
		Node child;
		ObjectList children = parent.contents;
		int numChildren = children.size();
		if (numChildren == 0)
			return (null);
		do {
			child = (Node) children.get(childPos++);
			String tag = child.name != null ? child.name : "";
			// A namespace prefix is ignored, so a child named "x:item" matches "item".
			int position = tag.indexOf(':');
			if (name.equals(position == -1 ? tag
					: tag.substring(position + 1)))
				occurrance++;
		} while (childPos < numChildren && occurrance < index);
		if (occurrance == index)
			return (child);
		else
			return (null);
	}
    
	}
