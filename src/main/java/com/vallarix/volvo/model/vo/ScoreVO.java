package com.vallarix.volvo.model.vo;

/**
 * One row of the best-times table: its rank, its time and the user id that made it.
 */
public class ScoreVO {

	private String rank;
	private String time;
	private String userId;

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
