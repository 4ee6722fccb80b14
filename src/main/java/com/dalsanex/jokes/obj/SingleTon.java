/*
 * Keeps one static joke list that any class can read or replace.
 */
package com.dalsanex.jokes.obj;

import java.util.ArrayList;

public class SingleTon {
	public static ArrayList<mJoke> jokes;
}
