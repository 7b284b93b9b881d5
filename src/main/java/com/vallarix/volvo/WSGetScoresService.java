/*
 * Keeps a table of the five best times in a text file on external storage and merges the score
 * just played into it, off the UI thread. doGetScores reads the file, or creates one with five
 * placeholder rows when reading fails. orderScore then inserts the current score at its place,
 * trims the table to five, rewrites the file and renumbers ranks.
 */
package com.vallarix.volvo;

import android.os.AsyncTask;
import android.util.Log;

import com.vallarix.volvo.model.vo.ScoreVO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WSGetScoresService extends AsyncTask<String, Integer, List<ScoreVO>>{

	/**
	 * Placeholder for empty rows; a saved time starting with '-' marks a free slot that any score
	 * takes.
	 */
	private static final String EMPTY_ROW_LONG = "------";

	public final static String SCORE_PARAM = "00:35:42";
	
	/**
	 * the score of the game just played, inserted into the saved high scores
	 */
	private String currentScore;
	
	/**
	 * sets up the current score
	 * @param score
	 */
	public WSGetScoresService(String score) {
		// The score must have two-digit fields at positions 0-1, 3-4 and 6-7, since orderScore
		// reads its digits at those fixed positions.
		this.currentScore = score;
	}
	
	@Override
	protected List<ScoreVO> doInBackground(String... params) {
		
		return doGetScores(params[0]);
	}
	
	
	private List<ScoreVO> doGetScores(String theUrl) {
		List<ScoreVO> scores = new ArrayList<ScoreVO>();
		
		
	
	
	try{
		  // Read at most five saved scores from the file
		  BufferedReader in = new BufferedReader(new FileReader("/sdcard/volvoAR60/volvo60.txt"));
		  String str;
		  int counter = 0;
		  // Each line holds one time, and rank follows line order. The user id is not stored, so
		  // it is always the placeholder.
		  while ((str = in.readLine()) != null && counter < 5) {
		    ScoreVO temp = new ScoreVO();
		    temp.setRank(counter+1+"");
		    temp.setTime(str);
		    temp.setUserId(EMPTY_ROW_LONG);
		    scores.add(temp);
		    counter++;
		  }
		  in.close();
		} catch (IOException e) {
			scores = initScore();
		}
	return orderScore(scores);	
		
	}
	
	private List<ScoreVO> initScore(){
		List<ScoreVO> scores = new ArrayList<ScoreVO>();
		
		try{
		      // Create file 
			  File f = new File("/sdcard/volvoAR60");
			  f.mkdirs();
		      BufferedWriter out = new BufferedWriter(new FileWriter("/sdcard/volvoAR60/volvo60.txt"));
		      for(int i = 0; i< 5; i++){
			      out.write(EMPTY_ROW_LONG);
			      out.newLine();
			      ScoreVO temp = new ScoreVO();
			      temp.setRank(i+1+"");
			      temp.setTime(EMPTY_ROW_LONG);
			      temp.setUserId(EMPTY_ROW_LONG);
			      scores.add(temp);
		      }
		      out.close();
		    } catch (IOException e){//Catch exception if any
		      Log.i("Writing to File: ","Failed at writing");
		    }	
		
		return scores;	
		
	}
	
	private List<ScoreVO> orderScore(List<ScoreVO> scores){
		
		char[] cur = currentScore.toCharArray();
		// Example: "01:02:03" parses to 1, 2 and 3; these three fields are compared in that order
		// against each saved time.
		int curmin = Integer.parseInt(cur[0]+""+cur[1]);
		int cursec = Integer.parseInt(cur[3]+""+cur[4]);
		int curmil = Integer.parseInt(cur[6]+""+cur[7]);
		
		boolean doneInsertScore = false;
		// Reads the first five entries, so the list must hold at least five. Example: with saved
		// times 00:30:00 and 00:40:00, the current 00:35:42 loses at i=0 (35>30) and is inserted
		// at i=1. 00:40:00 shifts to index 2, where the next pass renumbers it rank 3.
		for(int i = 0; i< 5 ; i++){
			char[] times = scores.get(i).getTime().toCharArray();
			if(doneInsertScore){
				scores.get(i).setRank((i+1)+"");
			}else if(String.valueOf(times[0]).equals("-") || curmin < Integer.parseInt(times[0]+""+times[1]) ||
					( curmin == Integer.parseInt(times[0]+""+times[1]) && cursec < Integer.parseInt(times[3]+""+times[4])) ||
					(curmin == Integer.parseInt(times[0]+""+times[1]) && cursec == Integer.parseInt(times[3]+""+times[4]) &&
					curmil < Integer.parseInt(times[6]+""+times[7]))){
				ScoreVO temp = new ScoreVO();
				temp.setRank((i+1)+"");
				temp.setTime(currentScore);
				temp.setUserId(EMPTY_ROW_LONG);
				scores.add(i,temp);
				if(scores.size() > 5){
					scores.remove(5);
				}
				// The file is rewritten only when the score enters the table; a time slower than
				// all five leaves it untouched.
				saveScores(scores);
				doneInsertScore = true;
			}
		}
		return scores;
	}
	
	private void saveScores(List<ScoreVO> scores){
		try{

		      BufferedWriter out = new BufferedWriter(new FileWriter("/sdcard/volvoAR60/volvo60.txt"));
		      for(int i = 0; i< 5; i++){
			      // Only times are written, one per line, matching what doGetScores reads back.
			      out.write(scores.get(i).getTime());
			      out.newLine();
		      }
		      out.close();
		    } catch (IOException e){//Catch exception if any
		      Log.i("Writing to File: ","Failed at writing");
		    }	
	}
	
	

	

}
