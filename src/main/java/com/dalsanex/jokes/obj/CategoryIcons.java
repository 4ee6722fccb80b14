/*
 * Holds two static lookup tables for category screens: display names and drawable resource ids.
 * Db.getCategories picks an icon by row position, so the order of icons has to follow the
 * categories as the database sorts them by name.
 */
package com.dalsanex.jokes.obj;

import com.dalsanex.jokes.R;

public final class CategoryIcons {

	/**
	 * Listed in alphabetical order.
	 */
	public static final String[] categories = { "Animals", "Answer Me This",
			"At Work", "Aviation", "Bar", "Blondes", "Business", "Camping",
			"Children", "Christmas", "Computers", "Dirty", "Doctors", "Drunks",
			"Dumb", "Elderly", "Ethnic", "Farming", "Festivals", "Food",
			"Funny", "Gender", "Instrument", "Knock Knock", "Lawyers",
			"Marriage", "Medicine", "Men", "Military", "Mom/Dad", "Other",
			"Ouch", "Police", "Political", "Practical", "Real", "Redneck",
			"Relationships", "School", "Science", "Situations", "Sports",
			"Travel", "Women", "Yo Mama" };

	/**
	 * Read by position only: the i-th category row in Db.getCategories gets icons[i], and a
	 * position past the end of this array throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] icons = { R.drawable.animals, R.drawable.answer,
			R.drawable.at_work, R.drawable.aviation, R.drawable.bar,
			R.drawable.blondes,
			R.drawable.business, R.drawable.camping, R.drawable.children,
			R.drawable.christmas,
			R.drawable.computer, R.drawable.dirty, R.drawable.doctor,
			R.drawable.drunk,
			R.drawable.dumb, R.drawable.elderly, R.drawable.foreigners,
			R.drawable.farm,
			R.drawable.festivals, R.drawable.food, R.drawable.funny,
			R.drawable.gender,
			R.drawable.instrument, R.drawable.door, R.drawable.lawyer,
			R.drawable.marriage,
			R.drawable.medicine, R.drawable.men, R.drawable.military,
			R.drawable.momdad,
			R.drawable.facts, R.drawable.ouch, R.drawable.police,
			R.drawable.political,
			R.drawable.real, R.drawable.redneck, R.drawable.relationships,
			R.drawable.school,
			R.drawable.science, R.drawable.situations, R.drawable.sports,
			R.drawable.travel,
			R.drawable.women, R.drawable.yomama };

}
