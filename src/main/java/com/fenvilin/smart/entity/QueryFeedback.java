/*
 * One feedback record: problem class, problem, feedback text, and submit and reply times, all as
 * strings. Only problem has a setter; the other fields are read-only here.
 */
package com.fenvilin.smart.entity;

public class QueryFeedback {
	private String problemClass;
	private String problem;
	private String feedback;
	private String submit_time;
	private String reply_time;

	public String getProblemClass() {
		return problemClass;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	public String getFeedback() {
		return feedback;
	}

	public String getSubmit_time() {
		return submit_time;
	}

	public String getReply_time() {
		return reply_time;
	}
}
