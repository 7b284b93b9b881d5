package com.vallarix.volvo.model.xml;

/**
 * Provides only a list of supported
 * XML elements
 *
 */
public final class Elements {
	/**
	 * Element names of the scores XML. XML names are case sensitive, so these must match exactly.
	 */
	public static final String SCORES	= "Scores";
	public static final String SCORE	= "Score";
	public static final String RANK		= "Rank";
	public static final String USERID	= "UserID";
	public static final String TIME		= "Time";
}
