/*
 * Turns one "||"-separated record into question text, a 1-based correct-answer number and the
 * answer texts, which the quiz screen then reads. isValid lets the screen skip records whose
 * number falls outside the answer list.
 */
package com.selvoro.inapp.quiz;

import java.util.ArrayList;

public class Question {
	// Parameters
	private String question = "";
	private ArrayList<String> answers = new ArrayList<String>();
	private int correctAnswerId = 0;
	
	// Constructor
	public Question(String data) {
		split(data);
	}
	
	// Split data into parameters
	private void split(String data) {
		// Item 0 is the question, item 1 the correct number and the rest are answers, so
		// "Capital?||2||Rome||Paris" gives id 2 and answers [Rome, Paris].
		String[] items = data.split("\\|\\|");
		for (int i=0; i<items.length; i++) {
			if (i == 0) {
				question = items[0];
			} else if (i == 1) {
				// Every non-digit is stripped first, so "#2" yields 2 and "-1" yields 1.
				correctAnswerId = Integer.valueOf(items[1].replaceAll("[\\D]", ""));
			} else {
				answers.add(items[i]);
			}
		}
	}
	
	// Retrieve question text
	String getQuestion() {
		return question;
	}
	
	// Retrieve answer text
	String getAnswer(int answer) {
		if (answer >= answers.size()) return "";
		return answers.get(answer);
	}
	
	// Retrieve answers size
	int getAnswerSize() {
		return answers.size();
	}
	
	// Retrieve answer id
	int getCorrectAnswerId() {
		return correctAnswerId;
	}
	
	// Retrieve answer text
	String getCorrectAnswerText() {
		// The id is 1-based while the list is 0-based, so id 2 reads answers.get(1).
		int correctAnswerIdTmp = correctAnswerId - 1;
		if (correctAnswerIdTmp >= answers.size()) return "";
		return answers.get(correctAnswerIdTmp);
	}
	
	// Is question valid
	boolean isValid() {
		// A record is valid only with non-empty text and an id within 1..answers.size().
		return (question.equals("") || correctAnswerId < 1 || correctAnswerId > answers.size() || answers.size() == 0) ? false : true;
	}
}
