package com.vallarix.volvo.utils;

public class Constants {

	/**
	 * defines activity request codes
	 *
	 */
	public static class RequestCode {
		/**
		 * Values must stay distinct: onActivityResult switches on them to tell which screen
		 * returned.
		 */
		public static final int ENTER_TO_WIN	= 102;
		public static final int GAME			= 101;
		public static final int HELP			= 104;
		public static final int SUBMIT			= 105;
		public static final int CONGRATULATIONS= 106;
		public static final int THANKYOU		= 107;
		public static final int HELP_BEFORE_PLAY= 103;
	}
	
	/**
	 * defines extra attributes from Intent(operation) used
	 * to pass data between the main activity and any other
	 * activity response with results
	 *
	 */
	public static class ResultAttribute {
		/**
		 * USERNAME and EMAIL double as SharedPreferences keys in StoreUtils. Renaming them orphans
		 * already saved credentials.
		 */
		public static final String EMAIL 		= "attr.user.email";
		public static final String USERNAME		= "attr.user.name";
		public static final String PLAY_AGAIN	= "attr.play.again";
		public static final String SHOULD_CLOSE	= "should.close.self";
		public static final String SCORE 		= "attr.score";
	}
	
	
	/**
	 * constants
	 */
	public static final String SUBMIT_URL	= "https://www.game.example/s60augmentedreality/post.aspx";
	public static final String SCORES_URL	= "https://www.game.example/s60augmentedreality/scores.aspx";
}
