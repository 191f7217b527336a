package com.tellelor.dic;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a dictionary tree: a name, an optional value and its children in the order in which
 * they first appeared.
 */
public class DicNode {
	private final String nodeName;
	private String value;
	private final List<DicNode> childList = new ArrayList<DicNode>();

	protected DicNode(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getValue() {
		return value;
	}

	protected void setValue(String value) {
		this.value = value;
	}

	/**
	 * The live list, not a copy: changes to it change the tree.
	 */
	public List<DicNode> getChildList() {
		return childList;
	}

	/**
	 * Follows a dotted path, one child a name; null where a name is missing.
	 */
	public DicNode getChild(String path) {
		if (path == null) return null;
		DicNode node = this;
		// The limit of -1 keeps empty names, so "a..b" needs a child with an empty name between a
		// and b.
		for (String name : path.split("\\.", -1)) {
			node = node.findChild(name);
			if (node == null) return null;
		}
		return node;
	}

	/**
	 * The value at a dotted path, or null where the path is missing.
	 */
	public String getString(String key) {
		DicNode node = getChild(key);
		return node == null ? null : node.value;
	}

	/**
	 * The child at a dotted path, made with the nodes that are missing on the way.
	 */
	protected DicNode getOrCreateChild(String path) {
		DicNode node = this;
		// Doubled or trailing dots create empty-named nodes rather than being skipped.
		for (String name : path.split("\\.", -1)) {
			DicNode child = node.findChild(name);
			if (child == null) {
				child = new DicNode(name);
				node.childList.add(child);
			}
			node = child;
		}
		return node;
	}

	private DicNode findChild(String name) {
		// A linear search where the first match wins. getOrCreateChild never adds a second child
		// with the same name.
		for (DicNode child : childList)
			if (child.nodeName.equals(name)) return child;
		return null;
	}

	@Override
	public String toString() {
		return nodeName + (value == null ? "" : "=" + value) + (childList.isEmpty() ? "" : childList.toString());
	}
}
