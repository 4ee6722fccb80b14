/*
 * Holds one joke row. The full constructor turns the 0/1 fav and read columns into booleans, and
 * any non-zero value counts as true; note that isFav comes before isRead in its parameters.
 */
package com.dalsanex.jokes.obj;

public class mJoke {

	public int jokeId;
	public String jokeTitle;
	public String jokeText;
	public int catId;
	public String catName;
	public boolean isRead;
	public boolean isFavorite;

	public mJoke(int jokeid, String jokeTitle, String joketext, int catId,
			String catName, int isFav, int isRead) {
		this.jokeText = joketext;
		this.jokeTitle = jokeTitle;
		this.jokeId = jokeid;
		this.catId = catId;
		this.catName = catName;
		this.isFavorite = isFav == 0 ? false : true;
		this.isRead = isRead == 0 ? false : true;
	}

	public mJoke() {
	}
}
