/*
 * Request holding a task_id; @Override shows RequestMessage already declares these two accessors.
 */
package com.fenvilin.smart.http.message;

public class TaskIdRequest extends RequestMessage {
	
	private String	task_id;
	
	@Override
	public String getTask_id() {
		return task_id;
	}
	@Override
	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

}
