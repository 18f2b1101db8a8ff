/*
 * Holds a grid cell's image id, text and type; equality and hashing use only the text after its
 * first colon.
 */
package com.lanrator.androiddevicectrl;

import java.io.Serializable;

/**
 * @ClassName GridViewItem
 * @Description  GridView Item相关属性
 */
public class GridViewItem implements Serializable 
{
	private static final long serialVersionUID = 9527L;
	
	public int imgID;
	public String text;
	public int type;
	@Override
	public boolean equals(Object o) {
        if (o instanceof GridViewItem) {
        	GridViewItem item = (GridViewItem) o;
        	
        	String ip;
        	String objip;
        	// With no colon, indexOf gives -1 and the whole text is used; "A:x" equals "B:x".
        	ip = text.substring(text.indexOf(":")+1);
        	objip = item.text.substring(item.text.indexOf(":")+1);
        	return (ip).equals(objip);
        }
        return super.equals(o);
	}
	@Override
	public int hashCode() {
		// Matches equals, so equal items share a hash.
		return text.substring(text.indexOf(":")+1).hashCode();
	}
}
