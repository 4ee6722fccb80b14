/*
 * Holds one category row: database id, joke count, title and a drawable resource id.
 */
package com.dalsanex.jokes.obj;

public class CategoryObj {
	public int id;
	public int count;
	public String title;
	public int image;
}
