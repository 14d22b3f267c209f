package com.AltaBex.MobileACS.Params;

import java.util.HashMap;

/**
 * A node of the parameter tree, one per path segment; children are found by name.
 */
public class TreeNode
{
	private String name, value;
	private HashMap<String, TreeNode> children = new HashMap<String, TreeNode>();

	public TreeNode(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
	public boolean hasChildWithName(String name)
	{
		return children.containsKey(name);
	}
	public TreeNode getChildByName(String name)
	{
		return children.get(name);
	}
	public void addChild(TreeNode child)
	{
		children.put(child.name, child);
	}
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}
}
